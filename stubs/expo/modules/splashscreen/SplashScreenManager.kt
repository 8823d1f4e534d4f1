// Stands in for Expo's SplashScreenManager (Expo's Android libraries are not served here): there is
// no splash screen to show, so registering does nothing.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
    fun registerOnActivity(activity: Activity) {}
}
