package com.pelralia.ns.mine

import android.app.Notification
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import com.pelralia.ns.App
import com.pelralia.ns.AppService
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.login.LoginActivity
import com.pelralia.ns.ui.mine.MineFragment
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class MainMineTest {

    private fun mineTab(phone: String, nickName: String = ""): MainActivity {
        signIn(phone, nickName)
        return open<MainActivity>().also {
            click(it, R.id.main_tab_mine)
            idleUntil(2)
        }
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun tabsShowTheirFragmentOnce() {
        val main = mineTab("13700000001")
        click(main, R.id.main_tab_device)
        idleUntil(1)
        click(main, R.id.main_tab_mine)
        idleUntil(1)
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>()
        assertEquals(1, mine.size)
        assertFalse(mine[0].isHidden)
        assertTrue(main.findViewById<TextView>(R.id.main_tab_mine).isSelected)
    }

    @Test
    fun mainStartsTheRunningNotification() {
        signIn("13700000002")
        open<MainActivity>()
        // The service start that Main made is read from the app's shadow.
        val started = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedService
        assertEquals(AppService::class.java.name, started.component?.className)
        // Main only starts the service, so it is created and started here with the same intent to
        // read its notification.
        val service = Robolectric.buildService(AppService::class.java, started).create().startCommand(0, 1).get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("能效热水 正在运行", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // An ongoing notification can't be swiped away.
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
    }

    @Test
    fun headerShowsTheCloudProfile() {
        val main = mineTab("13700000003", "小李")
        assertEquals("小李", main.text(R.id.tv_user_name))
        assertEquals("13700000003", main.text(R.id.tv_user_phone))
    }

    @Test
    fun newerVersionTurnsTheRowRedElseItStaysPlain() {
        StandIns.start()
        // The same version as the app itself, so the row shows a plain number and can't be
        // clicked.
        StandIns.files.publishApp("1.8.226", "当前版本")
        var main = mineTab("13700000004")
        idleUntil(3) { main.text(R.id.tv_version_value) == "1.8.226" }
        assertEquals("1.8.226", main.text(R.id.tv_version_value))
        assertFalse(main.findViewById<android.view.View>(R.id.content_version).isClickable)

        // A newer version shows as "发现新版本 1.9.0" in red and makes the row clickable.
        StandIns.files.publishApp("1.9.0", "新功能")
        // Main is reopened so the version check runs again.
        main = mineTab("13700000004")
        val row = main.findViewById<TextView>(R.id.tv_version_value)
        idleUntil(3) { row.text.endsWith("1.9.0") }
        assertEquals("发现新版本 1.9.0", row.text.toString())
        assertEquals(ContextCompat.getColor(main, R.color.color_red_app_80), row.currentTextColor)
        assertTrue(main.findViewById<android.view.View>(R.id.content_version).isClickable)
    }

    @Test
    fun versionRowDownloadsAndInstallsTheUpdate() {
        StandIns.start()
        val apk = StandIns.files.publishApp("1.9.1", "修复问题")
        val main = mineTab("13700000005")
        idleUntil(3) { main.text(R.id.tv_version_value).endsWith("1.9.1") }
        click(main, R.id.content_version)
        idleUntil(1)
        click(main, R.id.dialog_right)
        var install: Intent? = null
        // Keeps the first ACTION_VIEW start; any other started intents seen meanwhile are dropped.
        idleUntil(5) { install = install ?: nextStarted()?.takeIf { it.action == Intent.ACTION_VIEW }; install != null }
        // The downloaded file is abcd.apk in filesDir, byte for byte the same as the published
        // package.
        assertArrayEquals(apk, File(main.filesDir, "abcd.apk").readBytes())
        // Installation reads the file through the app's FileProvider URI.
        assertEquals("content://com.pelralia.ns.fileprovider/files/abcd.apk", install!!.dataString)
        assertEquals("application/vnd.android.package-archive", install!!.type)
    }

    @Test
    fun agreementRowOpensWebActivity() {
        val main = mineTab("13700000006")
        click(main, R.id.content_user_agreement)
        idleUntil(1)
        val intent = nextStarted()!!
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        // The intent from the row is launched to check the title and the URL the WebView loaded.
        val web = open<WebActivity>(intent)
        assertEquals("用户协议", web.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("https://portal.example/protocol/user_agreement.html",
            shadowOf(web.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun logoutClearsTheSessionAndOpensLogin() {
        val main = mineTab("13700000007")
        click(main, R.id.content_logout)
        idleUntil(1)
        click(main, R.id.bottom_dialog_confirm)
        idleUntil(1)
        assertEquals("", UserHolder.sToken)
        assertEquals(LoginActivity::class.java.name, nextStarted()?.component?.className)
        // Main itself finishes as login opens.
        assertTrue(main.isFinishing)
    }

    @Test
    fun factoryRowTurnsTheLoggerOff() {
        val main = mineTab("13700000008")
        // Turned on after Main is open, so only the row's click can turn it off.
        UserHolder.sLogger = true
        click(main, R.id.content_factory)
        idleUntil(1)
        assertFalse(UserHolder.sLogger)
    }
}
