/*
 * Checks the app's start and back handling as Android drives them. The launcher intent must name
 * MainActivity under MainApplication, the start must register both modules and run the "main"
 * component, and a back press must finish the activity or move its task back depending on the API
 * level.
 */
package com.cybelix.videocoachingrecorder

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherStartsMainActivityWhichRegistersBothModulesAndRunsMain() {
        val application = RuntimeEnvironment.getApplication()
        val launch = application.packageManager.getLaunchIntentForPackage(application.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertTrue(application is MainApplication)

        val modules = launchApp().reactContext.nativeModules
        assertTrue(modules["AudioRoute"] is AudioRouteModule)
        assertTrue(modules["MuxUpload"] is MuxUploadModule)
        // The delegate logs the component it runs, so this line shows which name MainActivity
        // gave.
        assertTrue(ShadowLog.getLogsForTag("ReactActivityDelegate").any { it.msg == "Running \"main\"" })
    }

    @Test
    fun backFinishesOnCurrentApisAndMovesTheTaskToBackOnApi30() {
        val current = launchApp()
        current.onBackPressed()
        assertTrue(current.isFinishing)
        assertFalse(shadowOf(current).isTaskMovedToBack)

        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static and every later test in this JVM would see it, so the finally restores
        // it even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            // A new activity is needed because the one above has already finished.
            val old = launchApp()
            old.onBackPressed()
            assertTrue(shadowOf(old).isTaskMovedToBack)
            assertFalse(old.isFinishing)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }
}
