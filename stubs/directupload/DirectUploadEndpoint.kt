// Stands in for Mux's direct-upload endpoint, the server behind an uploadUrl: it runs on 127.0.0.1,
// hands out upload URLs, takes the chunked PUTs for them (308 with the Range it holds until the last
// byte, then 200), refuses any other path (404), and keeps what it received.
package directupload

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Unlike Mux, which gives out https upload URLs through its API, this stub hands them out from a
 * local call as plain http on a random loopback port, and a finished upload only answers 200 and
 * starts no asset processing.
 */
class DirectUploadEndpoint : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val uploads = ConcurrentHashMap<String, ByteArrayOutputStream>()

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun newUploadUrl(): String {
        val path = "/upload/${UUID.randomUUID()}"
        uploads[path] = ByteArrayOutputStream()
        return "http://127.0.0.1:${server.address.port}$path"
    }

    /** The bytes received so far for an upload URL that this endpoint handed out. */
    fun received(uploadUrl: String): ByteArray = uploads.getValue(URI(uploadUrl).path).toByteArray()

    private fun handle(exchange: HttpExchange) {
        val stored = uploads[exchange.requestURI.path]
        if (stored == null || exchange.requestMethod != "PUT") {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        // Content-Range: bytes <first>-<last>/<total>; a chunk that does not start where the stored
        // bytes end is dropped, and the 308 tells the client where to go on from.
        val range = exchange.requestHeaders.getFirst("Content-Range") ?: "bytes 0-0/0"
        val first = range.removePrefix("bytes ").substringBefore('-').toLong()
        val total = range.substringAfter('/').toLong()
        val body = exchange.requestBody.readBytes()
        synchronized(stored) {
            if (first == stored.size().toLong()) stored.write(body)
            if (stored.size() >= total) {
                exchange.sendResponseHeaders(200, -1)
            } else {
                if (stored.size() > 0) exchange.responseHeaders.add("Range", "bytes=0-${stored.size() - 1}")
                exchange.sendResponseHeaders(308, -1)
            }
        }
    }

    override fun close() = server.stop(0)
}
