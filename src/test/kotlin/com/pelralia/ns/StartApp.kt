package com.pelralia.ns

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.Service
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.core.view.drawToBitmap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.JPushInterface
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.pelralia.ns.compose.ComposeNodes
import com.pelralia.ns.compose.ui.device.vm.newmvi.DeviceComposeActivityV2
import com.pelralia.ns.data.model.UserBean
import com.pelralia.ns.data.repository.DeviceRepositoryX
import com.pelralia.ns.data.usecase.login.LoginUseCase
import com.pelralia.ns.ui.SplashActivity
import com.pelralia.ns.ui.device.DevicePanelActivity
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.DeviceStandIn
import standin.StandIns
import standin.devices
import standin.recordUsage
import standin.userByPhone

/**
 * The app's start command (README): runs the app in its host here, Robolectric. The App comes from the manifest,
 * SplashActivity is launched as the launcher does, and the main looper runs; every screen that comes up is printed
 * with its texts, and saved as a PNG under target/screens/ when the native graphics can draw it. The stand-ins the app
 * talks to (stubs/server) are started first, on loopback, and the app's settings point at them.
 * -Dstart.script=FILE gives a person's input, one step a line (see README; `item LIST N` taps row N of a list,
 * `wait N` waits N seconds of real time, `login PHONE` signs in and starts again from the launcher); {sms:PHONE} stands for the last SMS code the
 * cloud stand-in sent to PHONE, as shown on its console. Services the app starts are created as Android would, and the
 * notification each puts in the foreground is printed; screens outside the app (system installer, picture picker) are
 * printed, not run.
 * Not a test: surefire runs it only when asked by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON) // the App starts after the stand-ins, with the settings that point at them
class StartApp {

    private var screen = 0
    private lateinit var current: Activity
    private var lastToast: String? = null

    @Test
    fun start() {
        // Android's part when the app binds a service of its own: create it and hand its binder to the connection.
        // Set before anything creates the App, whose logger binds its service at start.
        System.setProperty("robolectric.bindRealServices", "true")
        StandIns.start()
        val app = ApplicationProvider.getApplicationContext<App>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val seconds = System.getProperty("start.seconds", "5").toLong()
        open(launch)
        follow(seconds)
        System.getProperty("start.script")?.let { File(it).readLines() }.orEmpty()
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { step ->
                println("--- $step")
                val parts = step.split(Regex("\\s+"), limit = 3)
                when (parts[0]) {
                    "type" -> (find(parts[1]) as EditText).setText(resolve(parts.getOrElse(2) { "" }))
                    // click VIEW N: N quick taps, 100 ms apart
                    "click" -> find(parts[1]).takeIf(::pressable)?.let { view ->
                        repeat(parts.getOrElse(2) { "1" }.toInt()) { if (it > 0) idle(100); view.performClick() }
                    }
                    "check" -> (find(parts[1]) as CompoundButton).isChecked = true
                    "back" -> current.onBackPressed()
                    "item" -> row(parts[1], parts[2].toInt()).takeIf(::pressable)?.performClick()
                    // a finger held down a second on row N of a list, or on what shows TEXT: hold LIST N, hold TEXT
                    "hold" -> (parts.getOrNull(2)?.toIntOrNull()?.let { row(parts[1], it) } ?: shown(step.substringAfter(' ').trim())
                        ?: error("nothing shows ${parts[1]}")).takeIf(::pressable)?.let { touch(it, 0.5f, 0.5f, 1000) }
                    "run", "wait" -> Unit
                    "login" -> {  // signed in as an account of the cloud stand-in, then started again from the launcher
                        val user = StandIns.cloud.userByPhone(parts[1])
                        LoginUseCase.updateUserInternal(UserBean(userID = user.id, token = StandIns.cloud.issueToken(user)), parts[1])
                        open(launch)
                    }
                    // a tap on a push notification with these extras (JSON); open: a screen started by hand, as `am start` does
                    "push" -> app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
                        .putExtra(JPushInterface.EXTRA_EXTRA, step.substringAfter(" ")))
                    "open" -> open(Intent().setClassName(app, parts[1]).apply {  // open CLASS [KEY=VALUE …]: with these extras
                        step.split(Regex("\\s+")).drop(2).forEach { putExtra(it.substringBefore('='), it.substringAfter('=')) } })
                    // a person allows the app's permission requests: grant CAMERA WRITE_EXTERNAL_STORAGE
                    "grant" -> shadowOf(app).grantPermissions(*step.split(Regex("\\s+")).drop(1).map { "android.permission.$it" }.toTypedArray())
                    // a person picks this picture in the picture selector the app opened
                    "pick" -> PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply {
                        path = File(parts[1]).absolutePath; compressPath = path; isCompressed = true }))
                    "show" -> show(current, ++screen)
                    "pull" -> pull(find(parts[1]))
                    "tap" -> tap(step.substringAfter(' ').trim())
                    // the Compose page of the device NAME, opened as skipToDeviceCompose opens it (useCompose is off in
                    // this build); enter: a person types TEXT into the Compose text field in front
                    "compose" -> runBlocking {
                        DeviceComposeActivityV2.skip(current, DeviceRepositoryX.list(UserHolder.sToken).first { it.nickName == parts[1] })
                    }
                    "enter" -> with(ComposeNodes) { current.enter(step.substringAfter(' ').trim()) }
                    "device" -> step.split(Regex("\\s+"), limit = 5).let {
                        StandIns.addDevice(it[1], DeviceStandIn.Kind.valueOf(it[2]), it[3], it.getOrElse(4) { "" })
                    }
                    // a finger put down and lifted at (FX, FY), fractions of the view's size: touch VIEW FX FY; of the
                    // window in front: touch FX FY
                    "touch" -> step.split(Regex("\\s+")).drop(1).let { a ->
                        if (a.size == 2) window().let { finger(it, it.width * a[0].toFloat(), it.height * a[1].toFloat()) }
                        else touch(find(a[0]), a[1].toFloat(), a[2].toFloat())
                    }
                    // the device named NAME changes KEY to VALUE by itself (a fault, low pressure…): change NAME KEY VALUE
                    "change" -> step.split(Regex("\\s+")).let { (_, name, key, value) ->
                        StandIns.cloud.devices.first { it.nickName == name }.player.change(key, value)
                    }
                    // a finger's tap on the view, DY px below its centre (a wheel's row), the screen drawn until it rests
                    "press" -> press(find(parts[1]), parts.getOrElse(2) { "0" }.toFloat())
                    // the older panel (which nothing in the app starts) for the device named so, served as one of the Baidu platform
                    "panel" -> {
                        StandIns.cloud.devices.first { it.nickName == parts[1] }.platform = 2
                        DevicePanelActivity.jump(current, runBlocking { DeviceRepositoryX.list(UserHolder.sToken) }.first { it.nickName == parts[1] })
                    }
                    // usage NAME DAYS_AGO TYPE AMOUNT: the cloud records the device's water (1) or gas (2) use that day
                    "usage" -> step.split(Regex("\\s+")).let { StandIns.cloud.recordUsage(StandIns.cloud.devices.first { d -> d.nickName == it[1] }.mac,
                        java.time.LocalDate.now().minusDays(it[2].toLong()), it[3].toInt(), it[4].toInt()) }
                    else -> error("unknown step: $step")
                }
                follow(if (parts[0] == "run" || parts[0] == "wait") parts[1].toLong() else 1, if (parts[0] == "wait") 100 else 30)
            }
    }

    private fun open(intent: Intent) {
        if (intent.component?.className?.startsWith("com.pelralia.") != true) {
            println("=== outside the app: ${intent.action ?: ""} ${intent.dataString ?: intent.component?.className}")
            return
        }
        // CLEAR_TASK finishes every open screen; CLEAR_TOP those above the open screen of the intent's class, and that
        // one too unless SINGLE_TOP hands it the intent
        val flags = intent.flags
        val same = opened.indexOfLast { it.first.get().javaClass.name == intent.component!!.className }
        if (flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) finishFrom(0)
        else if (flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && same >= 0) {
            if (flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0) {
                finishFrom(same + 1)
                return comeBack { newIntent(intent) }
            }
            finishFrom(same)
        }
        opened.lastOrNull()?.first?.leave()
        // a screen that fails while starting is reported, and the run stays on the screen before it
        val started = runCatching { controller(intent) }.getOrElse {
            println("=== screen ${++screen}: ${intent.component?.className} failed to start: $it")
            return comeBack()
        }
        opened += started to intent
        current = started.get()
        opened.dropLast(1).filter { it.first.get().isFinishing }.forEach { opened.remove(it); it.first.destroy() }
        show(current, ++screen)
    }

    /** The screens open, oldest first, each with its lifecycle and the intent that started it. */
    private val opened = ArrayList<Pair<ActivityController<out Activity>, Intent>>()

    /** The screen in front is paused and stopped, as when another opens over it. */
    private fun ActivityController<out Activity>.leave() = apply {
        if ((get() as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) pause().stop()
    }

    /** The open screens from [index] up are finished and destroyed, with their dialogs. */
    private fun finishFrom(index: Int) {
        while (opened.size > index) opened.removeAt(opened.size - 1).first.leave().destroy()
    }

    /** The top screen, if any, is in front again: restarted, handed [before] (its result or new intent), and resumed. */
    private fun comeBack(before: ActivityController<out Activity>.() -> Unit = {}) {
        val top = opened.lastOrNull()?.first?.leave() ?: return
        current = top.get()
        top.restart().before()
        top.resume()
        show(current, ++screen)
    }

    /** The finished screen is destroyed; its result goes to the one below it, which is in front again. */
    private fun back() {
        val (done, intent) = opened.removeAt(opened.size - 1)
        done.leave().destroy()
        comeBack { runCatching { shadowOf(get()).receiveResult(intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent) } }
    }

    /** Runs the main looper for [seconds], following each screen the app opens and printing new toasts. */
    private fun follow(seconds: Long, sleepMs: Long = 50) {
        var next = runUntilNextScreen(current, seconds, sleepMs) { printToast(); startServices() }
        while (next != null || (current.isFinishing && opened.size > 1)) {
            if (next != null) open(next) else back()
            next = runUntilNextScreen(current, 1, sleepMs) { printToast(); startServices() }
        }
        printToast()
    }

    private fun printToast() {
        val text = ShadowToast.getTextOfLatestToast()
        if (text != null && text != lastToast) println("    (toast: $text)")
        lastToast = text
    }

    /** Creates each service the app started, as Android would, and prints the notification it puts in the foreground. */
    private fun startServices() {
        val app = ApplicationProvider.getApplicationContext<App>()
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className?.startsWith("com.pelralia.") != true) continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Service>
            val service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get()
            println("=== service: ${type.name}")
            shadowOf(service).lastForegroundNotification?.let {
                println("    (notification: ${it.extras.getCharSequence(Notification.EXTRA_TITLE)})")
            }
        }
    }

    private fun press(view: View, dy: Float) {
        touch(view, 0.5f, 0.5f + dy / view.height, 50)
        repeat(30) { idle(50); current.window.decorView.drawToBitmap() }
    }

    /** The window in front: the current screen's dialog in front, else the screen's. */
    private fun window(): View = frontDialog(current)?.window?.decorView ?: current.window.decorView

    /** The view with this id name on the dialog in front, else on the current screen. */
    private fun find(name: String): View {
        val id = current.resources.getIdentifier(name, "id", current.packageName)
        return frontDialog(current)?.findViewById(id) ?: current.findViewById(id) ?: error("no view $name on ${current.javaClass.simpleName}")
    }

    private fun row(list: String, n: Int) = (find(list) as RecyclerView).findViewHolderForAdapterPosition(n)!!.itemView

    /** Whether a person can press [view]: it shows and is enabled; else nothing is pressed, and the run says so. */
    private fun pressable(view: View): Boolean = (view.isShown && view.isEnabled).also {
        if (!it) println("    (${if (view.isShown) "disabled" else "hidden"}: nothing pressed)")
    }

    /** What shows [text] in the window in front; a list that holds it is scrolled, a row at a time, until it shows. */
    private fun shown(text: String): View? = withText(window(), text) ?: lists(window()).firstNotNullOfOrNull { list ->
        (0 until (list.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { list.scrollToPosition(it); idle(50); withText(list, text) }
    }

    private fun lists(view: View): List<RecyclerView> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is RecyclerView -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Clicks the row or button that shows [text], on the dialog in front or the current screen. */
    private fun tap(text: String) {
        var view = shown(text) ?: return with(ComposeNodes) { current.tap { it == text } }
        while (!view.isClickable) view = view.parent as? View ?: error("nothing clickable shows $text")
        if (pressable(view)) view.performClick()
    }

    private fun resolve(text: String) = Regex("\\{sms:(\\d+)\\}").replace(text) { StandIns.cloud.smsCodes[it.groupValues[1]].orEmpty() }

    companion object {
        /** Creates the activity the intent names, as Android would, and brings it to the front. */
        fun launch(intent: Intent): Activity = controller(intent).get()

        fun controller(intent: Intent): ActivityController<out Activity> {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            return Robolectric.buildActivity(type, intent).setup()
        }

        /** The dialog in front of [activity]: the last shown that still shows, of that screen (or of none). */
        fun frontDialog(activity: Activity): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { dialog ->
            dialog.isShowing && generateSequence(dialog.context) { (it as? ContextWrapper)?.baseContext }
                .firstOrNull { it is Activity }.let { it == null || it === activity }
        }

        /** Runs the main looper for up to [seconds]; the next screen the activity starts, if any. With [sleepMs] 100
         *  the app's clock keeps pace with the real one (for work done on other threads and hosts). */
        fun runUntilNextScreen(activity: Activity, seconds: Long, sleepMs: Long = 50, each: () -> Unit = {}): Intent? {
            val looper = shadowOf(Looper.getMainLooper())
            val alarms = shadowOf(activity.getSystemService(AlarmManager::class.java))
            repeat((seconds * 10).toInt()) {
                looper.idleFor(Duration.ofMillis(100))
                Thread.sleep(sleepMs)
                // wall-clock alarms that are due go off, as Android would fire them (MQTT keep-alive pings)
                alarms.scheduledAlarms.filter { it.type <= AlarmManager.RTC && it.triggerAtTime <= System.currentTimeMillis() }
                    .forEach { alarms.fireAlarm(it) }
                each()
                shadowOf(activity).nextStartedActivity?.let { return it }
            }
            return null
        }

        /** The shown TextView under [view] whose text is [text]. */
        fun withText(view: View, text: String): View? = when {
            view.visibility != View.VISIBLE -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
            else -> null
        }

        /** A finger put down at ([fx], [fy]) of [view]'s size, held [holdMs] and lifted; its window hands it on. */
        fun touch(view: View, fx: Float, fy: Float, holdMs: Long = 0) {
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            finger(view.rootView, at[0] + view.width * fx, at[1] + view.height * fy, holdMs)
        }

        /** A finger put down on the window [root] at ([x], [y]), held [holdMs] and lifted, as Android hands it on:
         *  a view that refuses the down gets no lift. */
        fun finger(root: View, x: Float, y: Float, holdMs: Long = 0) {
            val start = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0))
            if (holdMs > 0) idle(holdMs)
            root.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))
        }

        private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        /** A finger pulling [view] down by 400 px, on the pull-to-refresh wrapper around it. */
        fun pull(view: View) {
            val target = view.parent as View
            val start = SystemClock.uptimeMillis()
            fun touch(action: Int, y: Float) =
                target.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), action, target.width / 2f, y, 0))
            touch(MotionEvent.ACTION_DOWN, 10f)
            (1..20).forEach { touch(MotionEvent.ACTION_MOVE, 10f + it * 20) }
            touch(MotionEvent.ACTION_UP, 410f)
        }

        fun show(activity: Activity, number: Int) {
            println("=== screen $number: ${activity.javaClass.name}${if (activity.isFinishing) " (finishing)" else ""}")
            val root = activity.window.decorView
            texts(root).forEach { println("    $it") }
            frontDialog(activity)?.let { dialog -> texts(dialog.window!!.decorView).forEach { println("    [dialog] $it") } }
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
                view is ViewRootForTest -> with(ComposeNodes) { view.texts().filter { it.isNotBlank() } }
                view is EditText && view.text.isNullOrEmpty() && !view.hint.isNullOrEmpty() -> listOf("[${view.hint}]")
                view is TextView && !view.text.isNullOrBlank() -> listOf(view.text.toString())
                else -> emptyList()
            }
            return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        }
    }
}
