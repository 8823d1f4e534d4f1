// Stands in for React Native's NativeModule (react-android is not served here).
package com.facebook.react.bridge

interface NativeModule {
    fun getName(): String
}
