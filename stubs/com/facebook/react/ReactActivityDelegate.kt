// Stands in for React Native's ReactActivityDelegate (react-android is not served here). It plays
// the host's part: it builds the React context and registers the application's native modules.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.util.Log
import com.facebook.react.bridge.ReactApplicationContext

open class ReactActivityDelegate(
    private val activity: Activity,
    private val mainComponentName: String?
) {
    private var reactContext: ReactApplicationContext? = null
    open val currentReactContext: ReactApplicationContext? get() = reactContext

    /**
     * Builds the context synchronously; React Native builds it in the background, so it can still
     * be null after onCreate.
     */
    open fun onCreate(savedInstanceState: Bundle?) {
        val application = activity.application
        val context = ReactApplicationContext(application)
        (application as ReactApplication).reactNativeHost.getPackages().forEach { reactPackage ->
            reactPackage.createNativeModules(context).forEach { context.nativeModules[it.getName()] = it }
        }
        reactContext = context
        Log.i("ReactActivityDelegate", "Running \"$mainComponentName\"")
    }

    /** Returns whether JavaScript handled the back press; there is no JavaScript back handler here. */
    open fun onBackPressed(): Boolean = false
}
