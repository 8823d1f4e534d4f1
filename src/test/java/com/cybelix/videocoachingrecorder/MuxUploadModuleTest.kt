/*
 * Drives MuxUploadModule as JavaScript would, against a local upload endpoint and the upload
 * stubs, and checks its promises, its events and the bytes the endpoint received. Each test
 * launches the app, collects every event the context emits, and waits by pumping the main looper.
 * The stub sends chunks on a worker thread and reports back through the main thread, so nothing
 * arrives without that pumping. A full test file takes three PUTs, and a paused upload stops after
 * exactly one.
 */
package com.cybelix.videocoachingrecorder

import com.mux.video.upload.api.MuxUpload.Companion.CHUNK_SIZE
import com.mux.video.upload.api.MuxUploadManager
import com.mux.video.upload.api.UploadStatus
import directupload.DirectUploadEndpoint
import java.io.File
import kotlin.random.Random
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MuxUploadModuleTest {
    @get:Rule
    val folder = TemporaryFolder()
    /**
     * JUnit builds a new test instance per test, so each test gets its own endpoint, closed in
     * stopEndpoint.
     */
    private val endpoint = DirectUploadEndpoint()
    /**
     * Every event the React context emits, in order, as its name and data map.
     */
    private val events = mutableListOf<Pair<String, Map<*, *>>>()
    private lateinit var module: MuxUploadModule

    @Before
    fun launch() {
        val context = launchApp().reactContext
        module = context.nativeModules["MuxUpload"] as MuxUploadModule
        // The cast expects every event's data to be a map; tests then match on its "uploadId"
        // entry.
        context.jsEventListeners += { name, data -> events += name to data as Map<*, *> }
    }

    @After
    fun stopEndpoint() = endpoint.close()

    /** A file of two and a half chunks. */
    private fun video() = folder.newFile().apply { writeBytes(Random.nextBytes(CHUNK_SIZE * 5 / 2)) }

    /**
     * Calls a module method and pumps the main looper until its promise settles, so answers that
     * come through the main thread are in before the caller reads them.
     */
    private fun call(method: (JsPromise) -> Unit) = JsPromise().also { method(it); idleUntil { it.settled } }

    private fun events(name: String, uploadId: String) =
        events.filter { it.first == name && it.second["uploadId"] == uploadId }.map { it.second }

    /**
     * Success is awaited by event, not by promise: startUpload's promise settles when the upload
     * starts, long before it finishes.
     */
    private fun awaitSuccess(uploadId: String) = idleUntil { events("MuxUploadSuccess", uploadId).isNotEmpty() }

    private fun isActive(uploadId: String) = call { module.isUploadActive(uploadId, it) }.value

    /** Starts an upload and pauses it at once, so that it stops after its first chunk. */
    private fun pausedUpload(file: File, uploadUrl: String, uploadId: String) {
        val started = JsPromise()
        val paused = JsPromise()
        module.startUpload(uploadUrl, file.path, uploadId, started)
        // Called before the looper runs, so the pause lands while the first chunk is still out,
        // and the stub stops once that chunk is confirmed.
        module.pauseUpload(uploadId, paused)
        idleUntil { MuxUploadManager.findUploadByFile(file)?.uploadStatus is UploadStatus.UploadPaused }
        assertEquals(listOf(true, true), listOf(started.value, paused.value))
        // Exactly one chunk, CHUNK_SIZE bytes, reached the endpoint before the pause took hold.
        assertEquals(CHUNK_SIZE, endpoint.received(uploadUrl).size)
    }

    @Test
    fun startUploadSendsTheFileInChunksWithProgressThenOneSuccess() {
        val file = video()
        val url = endpoint.newUploadUrl()
        val started = JsPromise()
        module.startUpload(url, "file://${file.path}", "a", started)
        // JavaScript asks at once, before the main thread has run the start.
        assertEquals(true, isActive("a"))
        assertEquals(true, started.value)
        awaitSuccess("a")

        val progress = events("MuxUploadProgress", "a")
        // With CHUNK_SIZE 262144 and a 655360-byte file, progress comes at 262144, 524288 and
        // 655360, one event per confirmed chunk, as doubles like JavaScript numbers.
        assertEquals(listOf(CHUNK_SIZE, 2 * CHUNK_SIZE, file.length()).map { it.toDouble() }, progress.map { it["bytesUploaded"] })
        // Progress is a percentage, so the last event reads 100.0 rather than 1.0.
        assertEquals(100.0, progress.last()["progress"])
        assertEquals(1, events("MuxUploadSuccess", "a").size)
        // Byte-for-byte equality shows the chunks went in order, with no gap or overlap.
        assertArrayEquals(file.readBytes(), endpoint.received(url))
    }

    @Test
    fun startUploadRejectsARelativePathAndAMissingFile() {
        val url = endpoint.newUploadUrl()
        // "videos/a.mp4" does not exist either, so getting E_INVALID_PATH rather than
        // E_FILE_NOT_FOUND shows that the path form is checked first.
        assertEquals("E_INVALID_PATH", call { module.startUpload(url, "videos/a.mp4", "a", it) }.code)
        assertEquals("E_FILE_NOT_FOUND", call { module.startUpload(url, "/no/such/video.mp4", "a", it) }.code)
    }

    @Test
    fun startUploadReusesTheCachedUploadOfTheSameFile() {
        val file = video()
        val url = endpoint.newUploadUrl()
        pausedUpload(file, url, "a")
        val otherUrl = endpoint.newUploadUrl()
        // Same file under a new id and URL: the module picks up the upload cached for the file, so
        // every byte lands on the first URL and none on the second.
        call { module.startUpload(otherUrl, file.path, "b", it) }
        awaitSuccess("b")
        assertArrayEquals(file.readBytes(), endpoint.received(url))
        assertEquals(0, endpoint.received(otherUrl).size)
    }

    @Test
    fun aRefusedUploadSendsAnErrorEventAndIsDropped() {
        val file = video()
        // The suffix makes a URL the endpoint does not know, which it refuses with HTTP 404, as
        // the error check below expects.
        call { module.startUpload(endpoint.newUploadUrl() + "-unknown", file.path, "a", it) }
        idleUntil { events("MuxUploadError", "a").isNotEmpty() }

        val error = events("MuxUploadError", "a").single()
        // The error text doubles as the assertion message, so a failure shows what came back
        // instead.
        assertTrue(error["error"].toString(), error["error"].toString().contains("HTTP 404"))
        // The stub raises IOException for any status other than 200, 201 or 308.
        assertEquals("java.io.IOException", error["errorClass"])
        assertEquals(false, isActive("a"))
        // The stub's finish() forgets a failed upload, so no cache entry is left for the file.
        assertNull(MuxUploadManager.findUploadByFile(file))
    }

    @Test
    fun pauseThenResumeUploadCompletesItAndUnknownIdsAreNotFound() {
        val file = video()
        val url = endpoint.newUploadUrl()
        pausedUpload(file, url, "a")
        assertEquals(true, isActive("a"))

        assertEquals(true, call { module.resumeUpload("a", it) }.value)
        awaitSuccess("a")
        assertArrayEquals(file.readBytes(), endpoint.received(url))
        // Once it has succeeded, the id is no longer active, and pause and resume then reject with
        // E_NOT_FOUND instead of resolving false.
        assertEquals(false, isActive("a"))
        assertEquals("E_NOT_FOUND", call { module.pauseUpload("a", it) }.code)
        assertEquals("E_NOT_FOUND", call { module.resumeUpload("a", it) }.code)
    }

    @Test
    fun cancelUploadIsTrueOnceThenFalse() {
        // Posted together with the cancel, so the cancel lands while the first chunk is out.
        module.startUpload(endpoint.newUploadUrl(), video().path, "a", JsPromise())
        // The first cancel finds the upload and resolves true; the second finds nothing and
        // resolves false rather than rejecting as pause and resume do.
        assertEquals(true, call { module.cancelUpload("a", it) }.value)
        assertEquals(false, call { module.cancelUpload("a", it) }.value)
    }

    @Test
    fun tryResumeUploadResumesAPausedFileAndIsFalseWithNothingCached() {
        val file = video()
        val url = endpoint.newUploadUrl()
        pausedUpload(file, url, "a")
        // The lookup goes by file, so the new id "b" takes over what was paused under "a", and its
        // success event carries "b".
        assertEquals(true, call { module.tryResumeUpload(file.path, "b", it) }.value)
        awaitSuccess("b")
        assertArrayEquals(file.readBytes(), endpoint.received(url))

        // A fresh file was never started, so nothing is cached and the answer is false, not a
        // rejection.
        assertEquals(false, call { module.tryResumeUpload(video().path, "c", it) }.value)
    }

    @Test
    fun resumeAllCachedUploadsCompletesAPausedUpload() {
        val file = video()
        val url = endpoint.newUploadUrl()
        pausedUpload(file, url, "a")
        // The stub's resumeAllCachedJobs restarts every cached upload that is not running, which
        // here is only the paused one.
        assertEquals(true, call { module.resumeAllCachedUploads(it) }.value)
        awaitSuccess("a")
        assertArrayEquals(file.readBytes(), endpoint.received(url))
    }

    @Test
    fun clearUploadCacheStopsTheActiveAndTheCachedUploadOfTheFile() {
        val file = video()
        // Not awaited, so the clear runs while the first chunk is still in flight.
        module.startUpload(endpoint.newUploadUrl(), file.path, "a", JsPromise())
        assertEquals(true, call { module.clearUploadCache(file.path, "a", it) }.value)
        // Counted right after the clear; any event for "a" arriving later would make the count
        // below differ.
        val eventsOfA = events.count { it.second["uploadId"] == "a" }
        assertEquals(false, isActive("a"))
        assertNull(MuxUploadManager.findUploadByFile(file))

        // Chunks go out one at a time, in order: once "b" is done, what "a" had in flight has landed.
        call { module.startUpload(endpoint.newUploadUrl(), file.path, "b", it) }
        awaitSuccess("b")
        // "b" starts from the first chunk, so the cleared upload was not reused.
        assertEquals(CHUNK_SIZE.toDouble(), events("MuxUploadProgress", "b").first()["bytesUploaded"])
        assertEquals(eventsOfA, events.count { it.second["uploadId"] == "a" })

        // A cached upload that is not active under the given id is cleared by its file.
        val paused = video()
        pausedUpload(paused, endpoint.newUploadUrl(), "c")
        call { module.clearUploadCache(paused.path, "d", it) }
        assertNull(MuxUploadManager.findUploadByFile(paused))
    }
}
