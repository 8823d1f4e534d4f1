/*
 * Shared by the tests and StartApp to play Android and JavaScript around the app under
 * Robolectric. A test launches the launcher activity and takes the React context that its start
 * built. It fakes the inputs the shadow AudioManager reports, calls a module with a JsPromise,
 * then pumps the main looper until the promise or an event shows the answer. Work on other threads
 * that posts back to the main looper lands only when the looper runs, so waiting pumps it rather
 * than just sleeping.
 */
package com.cybelix.videocoachingrecorder

import android.media.AudioDeviceInfo
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.util.ReflectionHelpers

/** Launches the app as Android does: the manifest's launcher activity. */
fun launchApp(): MainActivity {
    val application = RuntimeEnvironment.getApplication()
    val intent = application.packageManager.getLaunchIntentForPackage(application.packageName)
    // setup() runs create, start, resume and visible, so onCreate has built the React context
    // before the activity is returned.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
}

/** The React context that the app's start built, where JavaScript finds modules and hears events. */
val MainActivity.reactContext: ReactApplicationContext
    get() = reactActivityDelegate.currentReactContext!!

/** An input device as the phone's audio hardware reports it. */
fun inputDevice(type: Int, name: String): AudioDeviceInfo {
    val device = AudioDeviceInfoBuilder.newBuilder().setType(type).build()
    // The builder sets only the public type; the writes below fill in the port that the device's
    // type, role and name come from.
    val port = ReflectionHelpers.getField<Any>(device, "mPort")
    // The port holds the internal input type, so the public type is converted before it is
    // written.
    ReflectionHelpers.setField(port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type))
    // Marks the port with the source role, so the device reads as an input.
    ReflectionHelpers.setField(port, "mRole", 1)
    ReflectionHelpers.setField(port, "mName", name)
    return device
}

/** Runs the main looper until [done] holds; background threads post to it meanwhile. */
fun idleUntil(done: () -> Boolean) {
    // Thirty seconds bounds the wait, so a call that never settles fails the test instead of
    // hanging it.
    val deadline = System.currentTimeMillis() + 30_000
    while (!done()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // idle() runs only what is already due; the short sleep lets worker threads post more
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** JavaScript's side of a promise: how it settled. */
class JsPromise : Promise {
    var settled = false
    var value: Any? = null
    var code: String? = null
    var message: String? = null

    override fun resolve(value: Any?) = settle(value, null, null)
    override fun reject(code: String, message: String?) = settle(null, code, message)
    /**
     * Only the throwable's message is kept; a null throwable leaves the message null.
     */
    override fun reject(code: String, throwable: Throwable?) = settle(null, code, throwable?.message)
    /**
     * With both given, the message is kept and the throwable dropped.
     */
    override fun reject(code: String, message: String?, throwable: Throwable?) = settle(null, code, message)

    private fun settle(value: Any?, code: String?, message: String?) {
        // A module that answers twice fails here, at its second resolve or reject.
        check(!settled) { "settled twice" }
        settled = true
        this.value = value
        this.code = code
        this.message = message
    }

    /**
     * StartApp prints promises through this, as "resolved true" or as the code and message of a
     * rejection.
     */
    override fun toString() = if (code != null) "rejected $code: $message" else "resolved $value"
}
