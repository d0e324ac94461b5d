package com.pelralia.ns

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ApplicationProvider
import com.pelralia.ns.ui.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start command (README): runs the app in its host here, Robolectric. The App comes from the manifest,
 * SplashActivity is launched as the launcher does, and the main looper runs; every screen that comes up is printed
 * with its texts, and saved as a PNG under target/screens/ when the native graphics can draw it.
 * Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<App>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val seconds = System.getProperty("start.seconds", "5").toLong()
        var screen = 0
        while (intent != null) {
            val activity = launch(intent)
            show(activity, ++screen)
            intent = runUntilNextScreen(activity, seconds)
        }
    }

    companion object {
        /** Creates the activity the intent names, as Android would, and brings it to the front. */
        fun launch(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** Runs the main looper for up to [seconds]; the next screen the activity starts, if any. */
        fun runUntilNextScreen(activity: Activity, seconds: Long): Intent? {
            val looper = shadowOf(Looper.getMainLooper())
            repeat((seconds * 10).toInt()) {
                looper.idleFor(Duration.ofMillis(100))
                shadowOf(activity).nextStartedActivity?.let { return it }
            }
            return null
        }

        fun show(activity: Activity, number: Int) {
            println("=== screen $number: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
            val root = activity.window.decorView
            texts(root).forEach { println("    $it") }
            runCatching {
                val dir = File("target/screens").apply { mkdirs() }
                val file = File(dir, "$number-${activity.javaClass.simpleName}.png")
                file.outputStream().use { root.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("    (picture: ${file.path})")
            }
        }

        /** The texts a person sees: each shown TextView's text, or an empty field's hint. */
        fun texts(view: View): List<String> {
            if (view.visibility != View.VISIBLE) return emptyList()
            val own = when {
                view is EditText && view.text.isNullOrEmpty() && !view.hint.isNullOrEmpty() -> listOf("[${view.hint}]")
                view is TextView && !view.text.isNullOrBlank() -> listOf(view.text.toString())
                else -> emptyList()
            }
            return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        }
    }
}
