/*
 * Exposes to JavaScript, under the module name AudioRoute, a promise-based list of the device's
 * audio inputs and a switch that turns Bluetooth SCO routing for the microphone on or off. Both
 * methods fetch the AudioManager system service on each call instead of holding it. The listing
 * turns each input's numeric type into a label through mapDeviceType. The SCO switch reports the
 * available and unavailable outcomes through resolveState, which reads the mode and SCO flag the
 * AudioManager has after the change.
 */
package com.cybelix.videocoachingrecorder

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class AudioRouteModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String = "AudioRoute"

    // ---- List available audio inputs ----
    @ReactMethod
    fun getAudioInputs(promise: Promise) {
        try {
            // Each input device becomes one map holding a label, the product name (which may be
            // null) and the numeric type as a string, so types that mapDeviceType does not know
            // can still be told apart; any exception rejects with E_AUDIO_ROUTE.
            val am = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val devices = am.getDevices(AudioManager.GET_DEVICES_INPUTS)
            val arr = Arguments.createArray()
            devices.forEach { d ->
                val map = Arguments.createMap()
                map.putString("type", mapDeviceType(d.type))
                map.putString("name", d.productName?.toString())
                map.putString("rawType", d.type.toString())
                arr.pushMap(map)
            }
            promise.resolve(arr)
        } catch (e: Exception) {
            promise.reject("E_AUDIO_ROUTE", e)
        }
    }

    // ---- Force Bluetooth SCO for mic ----
    @ReactMethod
    fun forceBluetoothSco(enable: Boolean, promise: Promise) {
        val am = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            // When SCO cannot be used outside a call, the promise still resolves rather than
            // rejects, with ok false, enabled echoing the request and a reason string, so callers
            // must check ok.
            if (!am.isBluetoothScoAvailableOffCall) {
                resolveState(am, promise, false, enable, "SCO not available off call on this device")
                return
            }
            if (enable) {
                // Enabling sets communication mode before starting SCO, while disabling reverses
                // the order, clearing the flag and stopping SCO before returning to MODE_NORMAL.
                am.mode = AudioManager.MODE_IN_COMMUNICATION
                am.startBluetoothSco()
                am.isBluetoothScoOn = true
                // Small delay to allow SCO to establish, then resolve with state
                Handler(Looper.getMainLooper()).postDelayed({
                    try {
                        // The state is read 400 ms later on the main looper, so isScoOn shows
                        // whatever SCO reached by then; errors here need their own reject because
                        // the outer try has already returned.
                        resolveState(am, promise, true, true)
                    } catch (e: Exception) {
                        promise.reject("E_FORCE_SCO_RESOLVE", e)
                    }
                }, 400)
            } else {
                am.isBluetoothScoOn = false
                am.stopBluetoothSco()
                am.mode = AudioManager.MODE_NORMAL
                resolveState(am, promise, true, false)
            }
        } catch (e: Exception) {
            promise.reject("E_FORCE_SCO", e)
        }
    }

    /**
     * ok and enabled come from the caller, while mode and isScoOn are read live from the
     * AudioManager; reason is added only when non-null, so both success paths omit it.
     */
    private fun resolveState(am: AudioManager, promise: Promise, ok: Boolean, enabled: Boolean, reason: String? = null) {
        val map = Arguments.createMap()
        map.putBoolean("ok", ok)
        map.putBoolean("enabled", enabled)
        map.putInt("mode", am.mode)
        map.putBoolean("isScoOn", am.isBluetoothScoOn)
        if (reason != null) map.putString("reason", reason)
        promise.resolve(map)
    }

    /**
     * Related types share one label: both USB device and USB headset become usbMic. Any type not
     * listed becomes unknown.
     */
    private fun mapDeviceType(t: Int): String = when (t) {
        AudioDeviceInfo.TYPE_BUILTIN_MIC -> "builtInMic"
        AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "bluetoothHfp"
        AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_HEADSET -> "usbMic"
        AudioDeviceInfo.TYPE_BLUETOOTH_A2DP -> "bluetoothA2dp"
        AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES -> "wiredMic"
        else -> "unknown"
    }
}
