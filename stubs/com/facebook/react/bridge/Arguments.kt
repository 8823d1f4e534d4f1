// Stands in for React Native's Arguments, WritableMap and WritableArray (react-android is not
// served here): plain maps and lists that JavaScript's side reads.
package com.facebook.react.bridge

object Arguments {
    fun createMap() = WritableMap()
    fun createArray() = WritableArray()
}

/**
 * React Native's WritableMap is an interface; Arguments returns native-backed maps.
 */
class WritableMap : LinkedHashMap<String, Any?>() {
    fun putString(key: String, value: String?) { put(key, value) }
    fun putDouble(key: String, value: Double) { put(key, value) }
    fun putInt(key: String, value: Int) { put(key, value) }
    fun putBoolean(key: String, value: Boolean) { put(key, value) }
}

class WritableArray : ArrayList<Any?>() {
    fun pushMap(map: WritableMap?) { add(map) }
}
