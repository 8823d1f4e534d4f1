// Stands in for React Native's DeviceEventManagerModule (react-android is not served here).
package com.facebook.react.modules.core

class DeviceEventManagerModule {
    fun interface RCTDeviceEventEmitter {
        fun emit(eventName: String, data: Any?)
    }
}
