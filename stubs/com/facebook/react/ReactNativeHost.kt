// Stands in for React Native's ReactNativeHost (react-android is not served here): it lists the
// application's packages.
package com.facebook.react

import android.app.Application

/**
 * React Native's also makes getUseDeveloperSupport abstract.
 */
abstract class ReactNativeHost(application: Application) {
    abstract fun getPackages(): List<ReactPackage>
}
