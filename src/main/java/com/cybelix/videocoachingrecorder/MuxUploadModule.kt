/*
 * Bridges a resumable upload SDK to JavaScript under the name MuxUpload: JavaScript starts,
 * resumes, pauses, cancels or clears uploads by an uploadId it chooses, and learns about progress,
 * success and failure through device events rather than through the promises. The exported methods
 * reach the SDK and activeUploads only inside posts to mainHandler. File paths pass through
 * resolveFile, which rejects the promise itself on bad input. Each upload gets listeners from
 * attachListeners, which emit the events and drop the id from activeUploads once the upload
 * succeeds or fails.
 */
package com.cybelix.videocoachingrecorder

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.mux.video.upload.api.MuxUpload
import com.mux.video.upload.api.MuxUploadManager
import com.mux.video.upload.api.UploadStatus
import java.io.File

class MuxUploadModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Event names JavaScript subscribes to; every payload carries uploadId, so one subscriber can
     * follow several uploads.
     */
    companion object {
        private const val TAG = "MuxUploadModule"
        private const val EVENT_PROGRESS = "MuxUploadProgress"
        private const val EVENT_SUCCESS = "MuxUploadSuccess"
        private const val EVENT_ERROR = "MuxUploadError"
    }

    // Track active uploads by uploadId
    private val activeUploads = mutableMapOf<String, MuxUpload>()

    // Handler to ensure SDK calls happen on main thread
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun getName() = "MuxUpload"

    /**
     * Emits through the global device event emitter, so every JavaScript subscriber to the name
     * receives it, whichever call started the upload.
     */
    private fun sendEvent(eventName: String, params: WritableMap) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    private fun attachListeners(upload: MuxUpload, uploadId: String) {
        // Percent is bytes uploaded over total bytes times 100, e.g. 25 of 100 bytes gives 25.0; a
        // total of zero or less yields 0.0 instead of dividing by zero. Byte counts go out as
        // doubles because the bridge map has no long type.
        upload.setProgressListener { progress ->
            val progressPercent = if (progress.totalBytes > 0) {
                (progress.bytesUploaded.toDouble() / progress.totalBytes.toDouble()) * 100.0
            } else {
                0.0
            }

            val params = Arguments.createMap().apply {
                putString("uploadId", uploadId)
                putDouble("progress", progressPercent)
                putDouble("bytesUploaded", progress.bytesUploaded.toDouble())
                putDouble("totalBytes", progress.totalBytes.toDouble())
            }
            sendEvent(EVENT_PROGRESS, params)
        }

        // finalProgress prefers the progress carried by the status and falls back to the upload's
        // current progress; only the failure payload uses it.
        upload.setStatusListener { status ->
            val finalProgress = status.progress ?: upload.currentProgress

            if (status is UploadStatus.UploadSuccess) {
                // Success and failure both remove the id, so later pauseUpload or resumeUpload
                // calls for it reject with E_NOT_FOUND and isUploadActive answers false.
                activeUploads.remove(uploadId)
                Log.d(TAG, "Upload $uploadId completed successfully")

                val params = Arguments.createMap().apply {
                    putString("uploadId", uploadId)
                }
                sendEvent(EVENT_SUCCESS, params)
            } else if (status is UploadStatus.UploadFailed) {
                activeUploads.remove(uploadId)
                val cause = status.exception
                // The message falls back to the exception's toString, and then to Unknown when the
                // status carries no exception at all.
                val errorMessage = cause?.message ?: cause?.toString() ?: "Unknown error"
                Log.e(TAG, "Upload $uploadId failed: $errorMessage", cause)

                val params = Arguments.createMap().apply {
                    putString("uploadId", uploadId)
                    putString("error", errorMessage)
                    // Each diagnostic field falls back to Unknown, so these keys are always
                    // present, while the progress fields below appear only when finalProgress is
                    // non-null.
                    putString("errorClass", cause?.javaClass?.name ?: "Unknown")
                    putString("errorCause", cause?.cause?.toString() ?: "Unknown")
                    putString("errorStack", cause?.stackTraceToString() ?: "Unknown")
                    putString("status", status.javaClass.simpleName)

                    finalProgress?.let { progress ->
                        val progressPercent = if (progress.totalBytes > 0) {
                            (progress.bytesUploaded.toDouble() / progress.totalBytes.toDouble()) * 100.0
                        } else {
                            0.0
                        }
                        putDouble("progress", progressPercent)
                        putDouble("bytesUploaded", progress.bytesUploaded.toDouble())
                        putDouble("totalBytes", progress.totalBytes.toDouble())
                    }
                }
                sendEvent(EVENT_ERROR, params)
            } else {
                // Other statuses are only logged, and no event is sent for them.
                Log.d(TAG, "Upload $uploadId status: ${status}")
            }
        }
    }

    private fun resolveFile(filePath: String, promise: Promise): File? {
        return when {
            filePath.startsWith("file://") -> {
                val path = Uri.parse(filePath).path
                if (path == null) {
                    promise.reject("E_INVALID_PATH", "Invalid file URI path: $filePath")
                    null
                } else {
                    File(path)
                }
            }
            filePath.startsWith("/") -> File(filePath)
            else -> {
                promise.reject("E_INVALID_PATH", "Invalid file path: $filePath")
                null
            }
        }
    }

    @ReactMethod
    fun startUpload(uploadUrl: String, filePath: String, uploadId: String, promise: Promise) {
        Log.d(TAG, "Starting upload: $uploadId")
        Log.d(TAG, "Upload URL host: ${Uri.parse(uploadUrl).host ?: "unknown"}")
        Log.d(TAG, "File path: $filePath")

        // Path resolution and the existence check run on the calling bridge thread, before any SDK
        // work is posted.
        val file = resolveFile(filePath, promise) ?: return
        if (!file.exists()) {
            promise.reject("E_FILE_NOT_FOUND", "File not found: ${file.absolutePath}")
            return
        }

        val fileSize = file.length()
        // The size in MB uses integer division, so a 5,000,000-byte file is logged as 4 MB.
        Log.d(TAG, "File size: $fileSize bytes (${fileSize / 1024 / 1024} MB)")

        // Run SDK operations on main thread
        mainHandler.post {
            try {
                // Check if SDK has a cached upload for this file
                val cachedUpload = MuxUploadManager.findUploadByFile(file)
                // An upload the SDK already holds for this same file is reused instead of building
                // one from uploadUrl, so the URL passed here goes unused when such an entry
                // exists. Its listeners are cleared first so events are not emitted twice or under
                // an earlier id.
                val upload = if (cachedUpload != null) {
                    Log.d(TAG, "Found cached upload for file; resuming")
                    Log.d(TAG, "Cached status: ${cachedUpload.uploadStatus}")
                    cachedUpload.clearListeners()
                    cachedUpload
                } else {
                    MuxUpload.Builder(uploadUrl, file).build()
                }
                attachListeners(upload, uploadId)

                // Storing under uploadId replaces any upload held earlier under the same id
                // without cancelling it.
                activeUploads[uploadId] = upload

                // Start or resume the upload
                if (!upload.isRunning) {
                    // start is skipped when the upload is already running, so a repeated call for
                    // a live upload only rebinds listeners. The promise resolves true without
                    // waiting for the upload to finish.
                    upload.start()
                }
                Log.d(TAG, "Upload $uploadId started")

                promise.resolve(true)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to start upload", e)
                promise.reject("E_START_UPLOAD", e.message, e)
            }
        }
    }

    @ReactMethod
    fun tryResumeUpload(filePath: String, uploadId: String, promise: Promise) {
        Log.d(TAG, "Trying to resume upload: $uploadId")
        Log.d(TAG, "File path: $filePath")

        val file = resolveFile(filePath, promise) ?: return
        if (!file.exists()) {
            promise.reject("E_FILE_NOT_FOUND", "File not found: ${file.absolutePath}")
            return
        }

        mainHandler.post {
            try {
                var cachedUpload = MuxUploadManager.findUploadByFile(file)
                if (cachedUpload == null) {
                    Log.d(TAG, "No cached upload found for $uploadId; reloading cache")
                    // If the SDK has no entry for the file, the manager is asked to resume all its
                    // cached jobs and the lookup is repeated once.
                    MuxUploadManager.resumeAllCachedJobs()
                    cachedUpload = MuxUploadManager.findUploadByFile(file)
                    if (cachedUpload != null) {
                        Log.d(TAG, "Found cached upload after refresh for $uploadId")
                    }
                } else {
                    Log.d(TAG, "Resuming cached upload for $uploadId")
                }

                if (cachedUpload != null) {
                    Log.d(TAG, "Cached status: ${cachedUpload.uploadStatus}")
                    cachedUpload.clearListeners()
                    attachListeners(cachedUpload, uploadId)
                    activeUploads[uploadId] = cachedUpload

                    // As in startUpload, start is called only when the upload is not already
                    // running.
                    if (!cachedUpload.isRunning) {
                        cachedUpload.start()
                    }

                    promise.resolve(true)
                } else {
                    Log.d(TAG, "Still no cached upload found for $uploadId")
                    // false is not an error: it means no cached upload exists for the file, and
                    // the caller can then begin a fresh one with startUpload.
                    promise.resolve(false)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to resume upload", e)
                promise.reject("E_RESUME_UPLOAD", e.message, e)
            }
        }
    }

    @ReactMethod
    fun pauseUpload(uploadId: String, promise: Promise) {
        mainHandler.post {
            try {
                // Only ids held in activeUploads can be paused; a paused upload stays in the map,
                // so resumeUpload can find it later.
                val upload = activeUploads[uploadId]
                if (upload != null) {
                    upload.pause()
                    Log.d(TAG, "Upload $uploadId paused")
                    promise.resolve(true)
                } else {
                    promise.reject("E_NOT_FOUND", "No active upload with ID: $uploadId")
                }
            } catch (e: Exception) {
                promise.reject("E_PAUSE_UPLOAD", e.message, e)
            }
        }
    }

    @ReactMethod
    fun resumeUpload(uploadId: String, promise: Promise) {
        mainHandler.post {
            try {
                val upload = activeUploads[uploadId]
                if (upload != null) {
                    // start is called here whether or not the upload is already running, unlike
                    // startUpload and tryResumeUpload, which check isRunning first.
                    upload.start()
                    Log.d(TAG, "Upload $uploadId resumed")
                    promise.resolve(true)
                } else {
                    promise.reject("E_NOT_FOUND", "No active upload with ID: $uploadId")
                }
            } catch (e: Exception) {
                promise.reject("E_RESUME_UPLOAD", e.message, e)
            }
        }
    }

    @ReactMethod
    fun cancelUpload(uploadId: String, promise: Promise) {
        mainHandler.post {
            try {
                val upload = activeUploads[uploadId]
                if (upload != null) {
                    upload.cancel()
                    activeUploads.remove(uploadId)
                    Log.d(TAG, "Upload $uploadId cancelled")
                    promise.resolve(true)
                } else {
                    // An unknown id resolves false instead of rejecting, unlike pauseUpload and
                    // resumeUpload.
                    promise.resolve(false)
                }
            } catch (e: Exception) {
                promise.reject("E_CANCEL_UPLOAD", e.message, e)
            }
        }
    }

    @ReactMethod
    fun resumeAllCachedUploads(promise: Promise) {
        mainHandler.post {
            try {
                // This resumes every upload the SDK has cached, including ones held under no id
                // here. Those have no listeners from this module, so JavaScript gets no events for
                // them until startUpload or tryResumeUpload attaches some.
                MuxUploadManager.resumeAllCachedJobs()
                Log.d(TAG, "Resumed all cached uploads")
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("E_RESUME_CACHED", e.message, e)
            }
        }
    }

    /**
     * This reads activeUploads on the main thread, where the other methods change it, so the
     * answer follows the calls made before it.
     */
    @ReactMethod
    fun isUploadActive(uploadId: String, promise: Promise) {
        mainHandler.post {
            promise.resolve(activeUploads.containsKey(uploadId))
        }
    }

    @ReactMethod
    fun clearUploadCache(filePath: String, uploadId: String, promise: Promise) {
        Log.d(TAG, "Clearing upload cache for: $uploadId")

        // There is no existence check here, so the cache lookup still runs for a file that has
        // already been deleted.
        val file = resolveFile(filePath, promise) ?: return
        mainHandler.post {
            try {
                // Cancel any active upload
                activeUploads[uploadId]?.let { upload ->
                    Log.d(TAG, "Cancelling active upload for $uploadId")
                    // The upload held under the id is cancelled first, then any SDK entry for the
                    // file; the promise resolves true even when neither is found.
                    upload.cancel()
                    activeUploads.remove(uploadId)
                }

                // Find and cancel cached upload for this file
                // This also covers uploads cached by the SDK that were never registered under an
                // id here.
                MuxUploadManager.findUploadByFile(file)?.let { cachedUpload ->
                    Log.d(TAG, "Found cached upload for file, cancelling")
                    cachedUpload.cancel()
                }

                Log.d(TAG, "Upload cache cleared for $uploadId")
                promise.resolve(true)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to clear upload cache", e)
                promise.reject("E_CLEAR_CACHE", e.message, e)
            }
        }
    }

    // Required stubs for NativeEventEmitter
    @ReactMethod
    fun addListener(eventName: String) {
        // No-op, events are handled by DeviceEventEmitter
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // No-op, events are handled by DeviceEventEmitter
    }
}
