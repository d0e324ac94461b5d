package com.pelralia.ns.mine

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.pelralia.ns.App
import com.pelralia.ns.UserHolder
import com.pelralia.ns.data.repository.UserRepositoryX
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.CloudServer
import standin.StandIns

/** A user of the cloud stand-in, signed in on this app, with the profile loaded as MainActivity loads it. */
fun signIn(phone: String, nickName: String = ""): CloudServer.User {
    StandIns.start()
    val cloud = StandIns.cloud
    val user = cloud.users.getOrPut(phone) { CloudServer.User(phone, phone) }.also { it.nickName = nickName }
    UserHolder.sToken = cloud.issueToken(user)
    runBlocking { UserHolder.update(UserRepositoryX.loadUserInfo()) }
    return user
}

/** Runs the main looper for up to [seconds], with real time for the stand-ins to answer, until [done] holds. */
fun idleUntil(seconds: Int = 5, done: () -> Boolean = { false }) {
    val end = Instant.now().plusSeconds(seconds.toLong()) // real time: System's clock is Robolectric's here
    while (!done() && Instant.now() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(30)
    }
}

inline fun <reified T : Activity> open(intent: Intent = Intent()): T =
    Robolectric.buildActivity(T::class.java, intent.setClass(ApplicationProvider.getApplicationContext<App>(), T::class.java))
        .setup().get().also { idleUntil(1) }

/** Clicks the view with this id on the dialog in front, else on [activity]. */
fun click(activity: Activity, id: Int) {
    val dialog: Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    (dialog?.findViewById<View>(id) ?: activity.findViewById(id)).performClick()
}

fun nextStarted(): Intent? = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity
