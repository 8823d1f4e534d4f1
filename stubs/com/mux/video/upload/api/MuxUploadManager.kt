// Stands in for the Mux upload SDK's MuxUploadManager (the SDK is not on Maven Central): it keeps
// every started upload by its file until the upload succeeds, fails or is cancelled. Called on the
// main thread only.
package com.mux.video.upload.api

import java.io.File
import java.util.concurrent.Executors

object MuxUploadManager {
    private val uploads = HashMap<String, MuxUpload>()

    /** Sends the chunks of every upload, one at a time and in order. */
    internal val worker = Executors.newSingleThreadExecutor { Thread(it, "mux-upload").apply { isDaemon = true } }

    fun findUploadByFile(file: File): MuxUpload? = uploads[file.absolutePath]

    fun resumeAllCachedJobs() {
        uploads.values.filter { !it.isRunning }.forEach { it.start() }
    }

    internal fun track(upload: MuxUpload) {
        uploads[upload.file.absolutePath] = upload
    }

    internal fun forget(upload: MuxUpload) {
        uploads.remove(upload.file.absolutePath, upload)
    }
}
