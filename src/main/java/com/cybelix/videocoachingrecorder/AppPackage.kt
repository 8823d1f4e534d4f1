/*
 * Builds one AudioRouteModule and one MuxUploadModule on each React context it is given.
 * MainApplication's host lists it as the only package.
 */
package com.cybelix.videocoachingrecorder

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** Registers the app's own native modules, AudioRoute and MuxUpload. */
class AppPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(AudioRouteModule(reactContext), MuxUploadModule(reactContext))
}
