// Stands in for the Mux upload SDK's MuxUpload (the SDK is not on Maven Central). It really uploads:
// start() sends the file to the upload URL with HTTP PUT in fixed-size chunks, each with a
// Content-Range header, going on from the last byte that the server confirmed. Its methods are
// called on the main thread, and its listeners are called there too; only the HTTP requests run on
// MuxUploadManager's worker thread.
package com.mux.video.upload.api

import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

class MuxUpload private constructor(private val uploadUrl: String, val file: File) {

    class Builder(private val uploadUrl: String, private val file: File) {
        fun build() = MuxUpload(uploadUrl, file)
    }

    data class Progress(val bytesUploaded: Long, val totalBytes: Long)

    companion object {
        const val CHUNK_SIZE = 256 * 1024
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var progressListener: ((Progress) -> Unit)? = null
    private var statusListener: ((UploadStatus) -> Unit)? = null
    private var confirmedBytes = 0L
    private var sending = false
    private var paused = false
    private var cancelled = false

    var uploadStatus: UploadStatus = UploadStatus.Ready
        private set

    val currentProgress get() = Progress(confirmedBytes, file.length())

    /** True while chunks are being sent and no pause or cancel has been asked for. */
    val isRunning get() = sending && !paused && !cancelled

    fun setProgressListener(listener: (Progress) -> Unit) {
        progressListener = listener
    }

    fun setStatusListener(listener: (UploadStatus) -> Unit) {
        statusListener = listener
    }

    fun clearListeners() {
        progressListener = null
        statusListener = null
    }

    fun start() {
        if (cancelled) return
        paused = false
        MuxUploadManager.track(this)
        if (!sending) {
            setStatus(UploadStatus.Uploading(currentProgress))
            sendNextChunk()
        }
    }

    /** Stops after the chunk that is being sent; a later start() goes on from there. */
    fun pause() {
        paused = true
    }

    fun cancel() {
        cancelled = true
        MuxUploadManager.forget(this)
    }

    private fun sendNextChunk() {
        sending = true
        val from = confirmedBytes
        MuxUploadManager.worker.execute {
            val result = try {
                Result.success(putChunk(from))
            } catch (e: Exception) {
                Result.failure(e)
            }
            mainHandler.post { onChunkSent(result) }
        }
    }

    private fun onChunkSent(result: Result<Long>) {
        sending = false
        if (cancelled) return
        val error = result.exceptionOrNull()
        if (error != null) {
            finish(UploadStatus.UploadFailed(error as Exception, currentProgress))
            return
        }
        confirmedBytes = result.getOrThrow()
        progressListener?.invoke(currentProgress)
        when {
            confirmedBytes >= file.length() -> finish(UploadStatus.UploadSuccess(currentProgress))
            paused -> setStatus(UploadStatus.UploadPaused(currentProgress))
            else -> sendNextChunk()
        }
    }

    private fun finish(status: UploadStatus) {
        MuxUploadManager.forget(this)
        setStatus(status)
    }

    private fun setStatus(status: UploadStatus) {
        uploadStatus = status
        statusListener?.invoke(status)
    }

    /** Sends the chunk that starts at [from] and returns how many bytes the server now holds. */
    private fun putChunk(from: Long): Long {
        val total = file.length()
        val chunk = ByteArray(minOf(CHUNK_SIZE.toLong(), total - from).toInt())
        RandomAccessFile(file, "r").use { it.seek(from); it.readFully(chunk) }
        val connection = URL(uploadUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "PUT"
            connection.instanceFollowRedirects = false
            connection.doOutput = true
            connection.setFixedLengthStreamingMode(chunk.size)
            connection.setRequestProperty("Content-Range", "bytes $from-${from + chunk.size - 1}/$total")
            connection.outputStream.use { it.write(chunk) }
            return when (val code = connection.responseCode) {
                200, 201 -> total
                // 308 Resume Incomplete: the Range header names the bytes that the server holds.
                308 -> connection.getHeaderField("Range")?.substringAfter('-')?.toLong()?.plus(1) ?: 0L
                else -> throw IOException("Upload refused: HTTP $code ${connection.responseMessage}")
            }
        } finally {
            connection.disconnect()
        }
    }
}
