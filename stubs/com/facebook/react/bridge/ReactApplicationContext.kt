// Stands in for React Native's ReactApplicationContext (react-android is not served here). It holds
// the native modules by the name that JavaScript looks them up under, and the JavaScript side's
// event listeners.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule

class ReactApplicationContext(base: Context) : ContextWrapper(base) {
    val nativeModules = LinkedHashMap<String, NativeModule>()
    val jsEventListeners = mutableListOf<(eventName: String, data: Any?) -> Unit>()

    /**
     * Only RCTDeviceEventEmitter casts; React Native proxies any JavaScript module interface.
     */
    fun <T> getJSModule(type: Class<T>): T = type.cast(
        DeviceEventManagerModule.RCTDeviceEventEmitter { eventName, data ->
            jsEventListeners.forEach { it(eventName, data) }
        })
}
