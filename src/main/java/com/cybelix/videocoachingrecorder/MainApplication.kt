/*
 * Makes the application a React application. Its React Native host is built once with the
 * application object and lists AppPackage as its only package.
 */
package com.cybelix.videocoachingrecorder

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
  override val reactNativeHost: ReactNativeHost =
      object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(AppPackage())
      }
}
