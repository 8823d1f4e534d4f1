// Stands in for React Native's ReactApplication (react-android is not served here).
package com.facebook.react

interface ReactApplication {
    val reactNativeHost: ReactNativeHost
}
