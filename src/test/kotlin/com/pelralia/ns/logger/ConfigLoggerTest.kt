/*
 * Checks that ConfigLogger2 keeps lines from start onward, including one added after stop. It also
 * checks that share writes those lines to a file, whose path the toast gives after the "保存至"
 * prefix.
 */
package com.pelralia.ns.logger

import com.pelralia.ns.data.module.logger.ConfigLogger2
import com.pelralia.ns.ui.login.LoginActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ConfigLoggerTest {

    @Test
    fun keptLinesAreSharedAsAFile() {
        // WiFiActivity shares from its log button; any BaseActivity shares the same way.
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        ConfigLogger2.start()
        ConfigLogger2.addLog("WifiStateResult(ssid=home)")
        ConfigLogger2.stop()
        ConfigLogger2.addLog("StoveOTAActivity 升级成功")
        ConfigLogger2.share(screen)
        // The export finishes asynchronously, and only its toast says where the file went.
        LoggerTest.waitFor("the export") { ShadowToast.getTextOfLatestToast()?.startsWith("保存至") == true }
        val file = File(ShadowToast.getTextOfLatestToast().removePrefix("保存至"))
        assertEquals(
            listOf("WifiStateResult(ssid=home)", "StoveOTAActivity 升级成功"),
            file.readLines().map { it.substringAfter(' ').substringAfter(' ') }
        )
    }
}
