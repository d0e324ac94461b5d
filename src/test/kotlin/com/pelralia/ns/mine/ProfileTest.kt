package com.pelralia.ns.mine

import android.Manifest
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.pelralia.ns.App
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.ui.SplashActivity
import com.pelralia.ns.ui.mine.UserInfoActivity
import com.pelralia.ns.ui.mine.UserNickNameActivity
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun profileShowsTheNickname() {
        signIn("13600000001", "阿明")
        val profile = open<UserInfoActivity>()
        assertEquals("阿明", profile.findViewById<TextView>(R.id.tv_nickname).text.toString())
    }

    @Test
    fun pickedPictureIsUploadedAndTheProfileReloads() {
        val user = signIn("13600000002")
        // Granted up front so the header click goes straight on to the picker instead of asking
        // for permission.
        shadowOf(ApplicationProvider.getApplicationContext<App>())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val profile = open<UserInfoActivity>()
        click(profile, R.id.iv_user_header)
        idleUntil(1)
        click(profile, R.id.action_bottom)
        idleUntil(1)
        // The picker activity from com.luck.picture.lib was started, but its screen is never run.
        assertTrue(nextStarted()!!.component!!.className.startsWith("com.luck.picture.lib."))
        // Four bytes are enough, since the test checks only that they round-trip.
        val picture = File(profile.cacheDir, "head.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
            path = picture.path; compressPath = picture.path; isCompressed = true }))
        // The head image is set once the upload is done and the profile has reloaded.
        idleUntil(5) { UserHolder.sUserInfo.value.headImg.isNotEmpty() }
        // sProfile keeps the local path of the picked picture.
        assertEquals(picture.path, UserHolder.sProfile)
        assertEquals(user.headImg, UserHolder.sUserInfo.value.headImg)
        assertArrayEquals(picture.readBytes(), URL(user.headImg).readBytes())
    }

    @Test
    fun nicknameIsSavedThenTheScreenCloses() {
        val user = signIn("13600000003", "旧名")
        val screen = open<UserNickNameActivity>()
        screen.findViewById<EditText>(R.id.user_name).setText("新名")
        click(screen, R.id.tv_right)
        idleUntil(5) { screen.isFinishing }
        assertEquals("新名", user.nickName)
        assertEquals("新名", UserHolder.sUserInfo.value.nickName)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun emptyNicknameIsRefused() {
        val user = signIn("13600000004", "旧名")
        val screen = open<UserNickNameActivity>()
        screen.findViewById<EditText>(R.id.user_name).setText("")
        // An empty name disables the save button, so the click after this changes nothing.
        assertFalse(screen.findViewById<TextView>(R.id.tv_right).isEnabled)
        click(screen, R.id.tv_right)
        idleUntil(2)
        assertEquals("旧名", user.nickName)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun logoutClearsTheSessionAndRestarts() {
        signIn("13600000005")
        val profile = open<UserInfoActivity>()
        click(profile, R.id.content_logout)
        idleUntil(1)
        click(profile, R.id.bottom_dialog_confirm)
        idleUntil(1)
        assertEquals("", UserHolder.sToken)
        val restart = nextStarted()!!
        assertEquals(SplashActivity::class.java.name, restart.component?.className)
        // CLEAR_TASK drops the old screens when Splash starts.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
