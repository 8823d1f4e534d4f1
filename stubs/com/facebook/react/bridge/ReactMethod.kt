// Stands in for React Native's ReactMethod (react-android is not served here): it marks the
// methods that JavaScript calls.
package com.facebook.react.bridge

/**
 * React Native's also has isBlockingSynchronousMethod.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class ReactMethod
