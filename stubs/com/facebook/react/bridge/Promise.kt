// Stands in for React Native's Promise (react-android is not served here): JavaScript's side of a
// native method's answer.
package com.facebook.react.bridge

/**
 * React Native's also has reject(Throwable).
 */
interface Promise {
    fun resolve(value: Any?)
    fun reject(code: String, message: String?)
    fun reject(code: String, throwable: Throwable?)
    fun reject(code: String, message: String?, throwable: Throwable?)
}
