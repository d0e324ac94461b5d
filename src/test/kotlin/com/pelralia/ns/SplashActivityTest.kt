/*
 * Checks which screen SplashActivity opens after a launcher start: LoginActivity when no token is
 * stored, MainActivity when one is.
 */
package com.pelralia.ns

import android.content.Intent
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.SplashActivity
import com.pelralia.ns.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * Starts the splash as the launcher does, runs the main looper for up to two seconds, checks
     * that the splash finished itself, and returns the activity it started.
     */
    private fun routeFromLauncher(): Intent? {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val next = StartApp.runUntilNextScreen(splash, 2)
        assertTrue(splash.isFinishing)
        return next
    }

    @Test
    fun withoutTokenOpensLogin() {
        // Cleared first so that no token left over in UserHolder decides the route.
        UserHolder.clear()
        assertEquals(LoginActivity::class.java.name, routeFromLauncher()?.component?.className)
    }

    @Test
    fun withStoredTokenOpensMain() {
        UserHolder.sToken = "a-token"
        assertEquals(MainActivity::class.java.name, routeFromLauncher()?.component?.className)
    }
}
