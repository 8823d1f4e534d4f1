// Stands in for Expo's ReactActivityDelegateWrapper (Expo's Android libraries are not served here):
// it hands on to the delegate that it wraps.
package expo.modules

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate

/**
 * Unlike Expo's wrapper, this stub ignores isNewArchitectureEnabled and calls no module lifecycle
 * listeners.
 */
class ReactActivityDelegateWrapper(
    activity: Activity,
    isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, null) {
    override val currentReactContext get() = delegate.currentReactContext

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

    override fun onBackPressed() = delegate.onBackPressed()
}
