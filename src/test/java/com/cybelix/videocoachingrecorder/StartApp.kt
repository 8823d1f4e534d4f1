/*
 * Prints each answer rather than asserting, so a run shows what a JavaScript caller would see. It
 * shows the two fake inputs, then SCO forced on after the module's 400 ms wait and off again. It
 * then uploads the file named by the file system property, follows it to its success or error
 * event, and compares what the endpoint received with the file's bytes.
 */
package com.cybelix.videocoachingrecorder

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import directupload.DirectUploadEndpoint
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app and plays its host: the phone's audio hardware, the upload endpoint on 127.0.0.1
 * and the JavaScript side that calls the two modules. Run it with
 * `mvn -q test -Dtest=StartApp -Dfile=/absolute/path/to/a/video`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)!!
        shadowOf(audio).setInputDevices(listOf(
            inputDevice(AudioDeviceInfo.TYPE_BUILTIN_MIC, "Built-in microphone"),
            inputDevice(AudioDeviceInfo.TYPE_BLUETOOTH_SCO, "Bluetooth headset")))
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true)

        DirectUploadEndpoint().use { endpoint ->
            val context = launchApp().reactContext
            // Set by the listener on the first success or error event, since either one ends the
            // upload.
            var done = false
            context.jsEventListeners += { name, data ->
                println("event $name: $data")
                if (name == "MuxUploadSuccess" || name == "MuxUploadError") done = true
            }
            val audioRoute = context.nativeModules["AudioRoute"] as AudioRouteModule
            val muxUpload = context.nativeModules["MuxUpload"] as MuxUploadModule

            val inputs = JsPromise().also { audioRoute.getAudioInputs(it) }
            println("AudioRoute.getAudioInputs(): $inputs")
            val scoOn = JsPromise().also { audioRoute.forceBluetoothSco(true, it) }
            // 400 ms of looper time lets the delayed resolve of forceBluetoothSco(true) run before
            // its promise is printed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            println("AudioRoute.forceBluetoothSco(true): $scoOn")
            println("AudioRoute.forceBluetoothSco(false): ${JsPromise().also { audioRoute.forceBluetoothSco(false, it) }}")

            // A missing -Dfile gives an empty path; if startUpload rejects it, the run stops after
            // printing the rejection.
            val path = System.getProperty("file").orEmpty()
            val uploadUrl = endpoint.newUploadUrl()
            val started = JsPromise().also { muxUpload.startUpload(uploadUrl, path, "upload-1", it) }
            idleUntil { started.settled }
            println("MuxUpload.startUpload($uploadUrl, $path, upload-1): $started")
            // A rejected start leaves no upload to wait for.
            if (started.code != null) return
            idleUntil { done }
            val received = endpoint.received(uploadUrl)
            val file = File(path.removePrefix("file://"))
            println("endpoint received ${received.size} of ${file.length()} bytes; " +
                "same bytes as the file: ${received.contentEquals(file.readBytes())}")
        }
    }
}
