/*
 * Checks AudioRouteModule's answers against a shadow AudioManager: the input devices it reports to
 * JavaScript, and the mode and SCO state it resolves with when Bluetooth SCO is forced on or off.
 * Each test launches the app afresh and takes the module from the context's registry, so it tests
 * the instance JavaScript would call.
 */
package com.cybelix.videocoachingrecorder

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AudioRouteModuleTest {
    private lateinit var audio: AudioManager
    private lateinit var module: AudioRouteModule

    @Before
    fun launch() {
        val activity = launchApp()
        audio = activity.getSystemService(AudioManager::class.java)!!
        // Looked up under the name JavaScript uses; the cast fails when nothing is registered
        // under it.
        module = activity.reactContext.nativeModules["AudioRoute"] as AudioRouteModule
    }

    /**
     * Every entry of a reported input is a string; rawType carries the Android type number as
     * decimal text.
     */
    private fun input(type: String, name: String, rawType: Int) =
        mapOf("type" to type, "name" to name, "rawType" to rawType.toString())

    @Test
    fun getAudioInputsNamesEachInputsType() {
        // One device for each mapped type, plus TYPE_FM_TUNER, which has no mapping and must come
        // out as "unknown".
        val types = listOf(
            AudioDeviceInfo.TYPE_BUILTIN_MIC, AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_USB_DEVICE,
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_FM_TUNER)
        // Names follow list position, so the expected list below also fixes the order in which the
        // module must report the devices.
        shadowOf(audio).setInputDevices(types.mapIndexed { i, type -> inputDevice(type, "device $i") })

        val promise = JsPromise()
        module.getAudioInputs(promise)

        assertEquals(listOf(
            input("builtInMic", "device 0", AudioDeviceInfo.TYPE_BUILTIN_MIC),
            input("bluetoothHfp", "device 1", AudioDeviceInfo.TYPE_BLUETOOTH_SCO),
            input("usbMic", "device 2", AudioDeviceInfo.TYPE_USB_DEVICE),
            input("bluetoothA2dp", "device 3", AudioDeviceInfo.TYPE_BLUETOOTH_A2DP),
            input("wiredMic", "device 4", AudioDeviceInfo.TYPE_WIRED_HEADSET),
            input("unknown", "device 5", AudioDeviceInfo.TYPE_FM_TUNER)), promise.value)
    }

    @Test
    fun forceBluetoothScoResolvesOn400msAfterEnablingAndAtOnceOnDisabling() {
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(true)
        val on = JsPromise()
        module.forceBluetoothSco(true, on)
        // Idling 399 ms and then 1 ms more pins the resolve to exactly 400 ms after the call:
        // unsettled at 399, settled at 400.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399))
        assertFalse(on.settled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        // The resolved map reports the audio mode and SCO state read back after enabling.
        assertEquals(mapOf("ok" to true, "enabled" to true, "mode" to AudioManager.MODE_IN_COMMUNICATION, "isScoOn" to true), on.value)

        val off = JsPromise()
        // No looper time passes between this call and the check, so disabling must resolve
        // synchronously; it restores normal mode with SCO off.
        module.forceBluetoothSco(false, off)
        assertEquals(mapOf("ok" to true, "enabled" to false, "mode" to AudioManager.MODE_NORMAL, "isScoOn" to false), off.value)
    }

    @Test
    fun forceBluetoothScoWithoutScoOffCallResolvesNotOkWithTheReason() {
        shadowOf(audio).setIsBluetoothScoAvailableOffCall(false)
        val promise = JsPromise()
        // Without SCO off call, enabling still resolves rather than rejects, with ok false, a
        // reason, normal mode and SCO off.
        module.forceBluetoothSco(true, promise)
        assertEquals(mapOf("ok" to false, "enabled" to true, "mode" to AudioManager.MODE_NORMAL, "isScoOn" to false,
            "reason" to "SCO not available off call on this device"), promise.value)
    }
}
