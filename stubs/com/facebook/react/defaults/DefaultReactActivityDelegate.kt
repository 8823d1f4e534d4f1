// Stands in for React Native's DefaultReactActivityDelegate (react-android is not served here).
package com.facebook.react.defaults

import android.app.Activity
import com.facebook.react.ReactActivityDelegate

/**
 * Ignores fabricEnabled, which React Native's uses to choose the Fabric renderer.
 */
open class DefaultReactActivityDelegate(
    activity: Activity,
    mainComponentName: String,
    fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)
