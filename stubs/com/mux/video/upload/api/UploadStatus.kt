// Stands in for the Mux upload SDK's UploadStatus (the SDK is not on Maven Central): the states that
// an upload goes through, each with the progress known at that point.
package com.mux.video.upload.api

sealed class UploadStatus {
    open val progress: MuxUpload.Progress? = null

    data object Ready : UploadStatus()
    data class Uploading(override val progress: MuxUpload.Progress) : UploadStatus()
    data class UploadPaused(override val progress: MuxUpload.Progress) : UploadStatus()
    data class UploadSuccess(override val progress: MuxUpload.Progress) : UploadStatus()
    data class UploadFailed(val exception: Exception?, override val progress: MuxUpload.Progress) : UploadStatus()
}
