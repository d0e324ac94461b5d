package com.pelralia.ns

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import org.robolectric.shadows.ShadowToast
import standin.StandIns
import standin.userByPhone

/** Test-side steps a person takes on a screen: launch, find a view by its id name, type, tick, run the looper. */
object Screens {
    val app: App get() = ApplicationProvider.getApplicationContext()

    /** Opens the screen and lets a second pass, as a person does before the first tap (taps are debounced). */
    fun <T : Activity> launch(type: Class<T>, extras: Intent.() -> Unit = {}): T {
        @Suppress("UNCHECKED_CAST")
        val activity = StartApp.launch(Intent(app, type).apply(extras)) as T
        activity.run(1)
        return activity
    }

    /** Starts the stand-ins and signs in to the cloud's account of [phone], as a stored login does. */
    fun signIn(phone: String) {
        StandIns.start()
        val user = StandIns.cloud.userByPhone(phone)
        UserHolder.sUserID = user.id
        UserHolder.sToken = StandIns.cloud.issueToken(user)
    }

    fun Activity.view(name: String): View =
        findViewById(resources.getIdentifier(name, "id", packageName)) ?: error("no view $name")

    fun Activity.type(name: String, text: String) = (view(name) as EditText).setText(text)

    fun Activity.tick(name: String) { (view(name) as CompoundButton).isChecked = true }

    /** Runs the main looper (and lets the network threads answer) for up to [seconds]; the next screen started. */
    fun Activity.run(seconds: Long = 2): Intent? = StartApp.runUntilNextScreen(this, seconds)

    val toast: String? get() = ShadowToast.getTextOfLatestToast()
}
