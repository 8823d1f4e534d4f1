// Stands in for React Native's ReactContextBaseJavaModule (react-android is not served here).
package com.facebook.react.bridge

/**
 * Drops the context; React Native's keeps it for getReactApplicationContext().
 */
abstract class ReactContextBaseJavaModule(reactContext: ReactApplicationContext) : NativeModule
