package com.pelralia.ns.mine

import android.widget.EditText
import android.widget.TextView
import com.pelralia.ns.R
import com.pelralia.ns.UserHolder
import com.pelralia.ns.ui.SplashActivity
import com.pelralia.ns.ui.mine.AccountActivity
import com.pelralia.ns.ui.mine.AccountDeleteActivity
import com.pelralia.ns.ui.mine.AccountPasswordActivity
import com.pelralia.ns.ui.mine.AccountPhoneActivity
import com.pelralia.ns.util.Md5Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun accountShowsThePhone() {
        signIn("13500000001")
        val account = open<AccountActivity>()
        assertEquals("13500000001", account.findViewById<TextView>(R.id.tv_nickname).text.toString())
    }

    /** Asks for a code for [phone] on the phone step, then types [code] on the code step. */
    private fun changePhone(phone: String, code: (String) -> String): AccountPhoneActivity {
        val screen = open<AccountPhoneActivity>()
        screen.findViewById<EditText>(R.id.et_phone).setText(phone)
        click(screen, R.id.action_send)
        // The code field exists only once the screen has moved to the code step.
        idleUntil(5) { screen.findViewById<EditText>(R.id.et_code) != null }
        screen.findViewById<EditText>(R.id.et_code).setText(code(StandIns.cloud.smsCodes[phone]!!))
        // Waits past the "获取验证码成功" toast to the toast that answers the typed code.
        idleUntil(3) { ShadowToast.getTextOfLatestToast() != "获取验证码成功" }
        return screen
    }

    @Test
    fun phoneChangesWithTheCodeSentToIt() {
        val user = signIn("13500000002")
        val screen = changePhone("13500000012") { it }
        assertEquals("更换成功", ShadowToast.getTextOfLatestToast())
        assertEquals("13500000012", user.phone)
        assertEquals("13500000012", UserHolder.sUserInfo.value.phone)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun phoneStaysWithAWrongCode() {
        val user = signIn("13500000003")
        // Any code but the real one: "2222" when the real code is "1111", else "1111".
        val screen = changePhone("13500000013") { code -> if (code == "1111") "2222" else "1111" }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertEquals("13500000003", user.phone)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun loginPasswordIsChanged() {
        val user = signIn("13500000004")
        val screen = open<AccountPasswordActivity>()
        screen.findViewById<EditText>(R.id.et_password).setText("abc12345")
        click(screen, R.id.action_next_step)
        idleUntil(5) { screen.isFinishing }
        // The cloud stores the MD5 of the typed password, not the text itself.
        assertEquals(Md5Util.encodeMD5("abc12345"), user.loginPassword)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun deletedAccountIsGoneAndTheAppRestarts() {
        signIn("13500000005")
        val screen = open<AccountDeleteActivity>()
        click(screen, R.id.action)
        // The confirm button belongs to the dialog this click opens.
        idleUntil(1)
        click(screen, R.id.bottom_dialog_confirm)
        idleUntil(5) { UserHolder.sToken.isEmpty() }
        assertNull(StandIns.cloud.users["13500000005"])
        assertEquals("", UserHolder.sToken)
        // After deletion the app restarts from SplashActivity.
        assertEquals(SplashActivity::class.java.name, nextStarted()?.component?.className)
    }
}
