/*
 * Exercises sign-in under Robolectric against StandIns.cloud: the SMS code screen, the password
 * screen, first-time password setup and the main screen's token check. Tests seed users, codes and
 * tokens directly in the cloud's maps. Screens helpers type, tick and click views by their id
 * names. Each test checks the intent of the next screen, as returned by run, together with the
 * session fields kept in UserHolder. setUp starts the cloud and clears UserHolder, so no session
 * carries over from one test to the next.
 */
package com.pelralia.ns.ui.login

import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import com.pelralia.ns.Screens
import com.pelralia.ns.Screens.run
import com.pelralia.ns.Screens.tick
import com.pelralia.ns.Screens.type
import com.pelralia.ns.Screens.view
import com.pelralia.ns.UserHolder
import com.pelralia.ns.ui.MainActivity
import com.pelralia.ns.ui.WebActivity
import com.pelralia.ns.ui.mine.PasswordActivity
import com.pelralia.ns.util.Md5Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.CloudServer
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * The getter re-reads StandIns.cloud on every use instead of capturing it once.
     */
    private val cloud get() = StandIns.cloud

    @Before
    fun setUp() {
        StandIns.start()
        UserHolder.clear()
    }

    /**
     * getOrPut reuses an existing user for the phone. The password is stored as the MD5 of the
     * plain text, the form the login screens send.
     */
    private fun userWithPassword(phone: String, password: String) =
        cloud.users.getOrPut(phone) { CloudServer.User("u$phone", phone) }.apply { loginPassword = Md5Util.encodeMD5(password) }

    @Test
    fun requestSmsCodeStartsCountdown() {
        val login = Screens.launch(LoginActivity::class.java)
        login.type("et_phone", "1380000")
        // A seven-digit number leaves the send button disabled; the eleven-digit number below
        // enables it.
        assertFalse(login.view("action_send").isEnabled)
        login.type("et_phone", "13800000010")
        login.view("action_send").performClick()
        login.run(2)
        assertEquals("获取验证码成功", Screens.toast)
        // The code sent is recorded in the cloud under the phone, and the button turns into a
        // countdown.
        assertTrue(cloud.smsCodes.containsKey("13800000010"))
        assertTrue((login.view("action_send") as TextView).text.endsWith("秒后重新发送"))
    }

    @Test
    fun loginWithCodeNeedsConsentThenOpensPasswordSetupForNewUser() {
        val login = Screens.launch(LoginActivity::class.java)
        login.type("et_phone", "13800000011")
        login.view("action_send").performClick()
        login.run(2)
        // The code is read back from the cloud, as the user would read it from the SMS.
        login.type("et_code", cloud.smsCodes["13800000011"]!!)
        login.view("action_login").performClick()
        login.run(1)
        // Without the consent box ticked, login stops at this toast and no screen opens.
        assertEquals("请阅读并同意相关使用协议", Screens.toast)

        login.tick("cb_statement")
        login.view("action_login").performClick()
        val next = login.run(3)!!
        assertEquals(PasswordActivity::class.java.name, next.component!!.className)
        // A new user has no password yet, so password setup opens with type_ 1.
        assertEquals(1, next.getIntExtra("type_", -1))
        assertEquals(cloud.users["13800000011"]!!.id, UserHolder.sUserID)
        assertEquals("13800000011", UserHolder.sUserName)
        // The session is kept in UserHolder, with a token the cloud has issued.
        assertTrue(cloud.tokens.containsKey(UserHolder.sToken))
    }

    @Test
    fun loginWithCodeOpensMainWhenLoginPasswordIsSet() {
        // With a login password already set, the code login goes straight to the main screen.
        userWithPassword("13800000012", "abc123")
        val login = Screens.launch(LoginActivity::class.java)
        login.type("et_phone", "13800000012")
        login.view("action_send").performClick()
        login.run(2)
        login.type("et_code", cloud.smsCodes["13800000012"]!!)
        login.tick("cb_statement")
        login.view("action_login").performClick()
        assertEquals(MainActivity::class.java.name, login.run(3)!!.component!!.className)
    }

    @Test
    fun loginWithPasswordSendsMd5AndOpensMain() {
        userWithPassword("13800000013", "abc123")
        // The phone comes in through the _Phone_ extra, so only consent and the password are
        // filled in.
        val login = Screens.launch(LoginPasswordActivity::class.java) { putExtra("_Phone_", "13800000013") }
        login.tick("cb_statement")
        login.type("et_code", "wrong1")
        login.view("action_login").performClick()
        // A wrong password opens no screen and shows the error toast.
        assertEquals(null, login.run(2))
        assertEquals("账号或密码错误", Screens.toast)

        login.type("et_code", "abc123")
        login.view("action_login").performClick()
        assertEquals(MainActivity::class.java.name, login.run(3)!!.component!!.className)
        assertTrue(cloud.tokens.containsKey(UserHolder.sToken))
    }

    @Test
    fun switchingLoginModeCarriesThePhone() {
        val code = Screens.launch(LoginActivity::class.java)
        code.type("et_phone", "13800000014")
        code.view("action_password_login").performClick()
        val toPassword = code.run(1)!!
        assertEquals(LoginPasswordActivity::class.java.name, toPassword.component!!.className)
        val password = com.pelralia.ns.StartApp.launch(toPassword).also { it.run(1) }
        // The phone typed on the code screen is carried to the password screen's field.
        assertEquals("13800000014", (password.view("et_phone") as TextView).text.toString())

        password.view("action_password_login").performClick()
        val back = password.run(1)!!
        assertEquals(LoginActivity::class.java.name, back.component!!.className)
        // Switching back carries the phone in the _Phone_ extra.
        assertEquals("13800000014", back.getStringExtra("_Phone_"))
    }

    @Test
    fun statementLinksOpenTheAgreementPages() {
        val login = Screens.launch(LoginActivity::class.java)
        val statement = login.view("tv_statement") as TextView
        val spans = (statement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }
        // The first clickable span in the statement opens a web page with the user agreement's
        // address.
        spans[0].onClick(statement)
        val page = login.run(1)!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra(WebActivity.URL)!!.endsWith("user_agreement.html"))
    }

    @Test
    fun passwordSetupSavesBothPasswordsOrSkipsToMain() {
        val user = cloud.users.getOrPut("13800000015") { CloudServer.User("u15", "13800000015") }
        // A token from the cloud lets the setup screen's request be accepted without signing in.
        UserHolder.sToken = cloud.issueToken(user)
        val setup = Screens.launch(PasswordActivity::class.java) { putExtra("type_", 1) }
        setup.type("et_password", "secret1")
        setup.view("action_next_step").performClick()
        assertEquals(MainActivity::class.java.name, setup.run(3)!!.component!!.className)
        assertEquals(Md5Util.encodeMD5("secret1"), user.loginPassword)
        // Setup saves the same MD5 as both the login password and the password.
        assertEquals(Md5Util.encodeMD5("secret1"), user.password)

        // With type_ 0, the screen offers skip, which goes straight to the main screen.
        val skip = Screens.launch(PasswordActivity::class.java) { putExtra("type_", 0) }
        skip.view("action_skip").performClick()
        assertEquals(MainActivity::class.java.name, skip.run(1)!!.component!!.className)
    }

    @Test
    fun mainRefreshesTheTokenAndLoadsTheProfile() {
        val user = cloud.users.getOrPut("13800000016") { CloudServer.User("u16", "13800000016") }.apply { nickName = "小王" }
        val old = cloud.issueToken(user)
        UserHolder.sToken = old
        val main = Screens.launch(MainActivity::class.java)
        main.run(3)
        // Opening the main screen replaces the old token with a new one that the cloud knows, and
        // loads the profile's nickname.
        assertNotEquals(old, UserHolder.sToken)
        assertTrue(cloud.tokens.containsKey(UserHolder.sToken))
        assertEquals("小王", UserHolder.sUserInfo.value.nickName)
    }

    @Test
    fun anUnknownTokenLogsOutToLogin() {
        // A token the cloud never issued makes the main screen log out.
        UserHolder.sToken = "not-issued"
        UserHolder.sUserName = "13800000017"
        val main = Screens.launch(MainActivity::class.java)
        val next = main.run(5)!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("13800000017", next.getStringExtra("_Phone_"))
        assertEquals("登录过期", Screens.toast)
        // Logging out sends the phone back to login, shows the expiry toast and empties the stored
        // token.
        assertEquals("", UserHolder.sToken)
    }
}
