// Stands in for React Native's DefaultNewArchitectureEntryPoint (react-android is not served here):
// the app runs the new architecture, so Fabric is on.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
    /**
     * Fixed true; React Native's stays false until load() sets it.
     */
    val fabricEnabled: Boolean = true
}
