/*
 * Kotlin extension helpers for Android Context, views and Flow. The Context helpers read the
 * locale, display metrics, GPS state and the process list, and they open the app's settings page
 * or another activity. The view helpers turn checkbox and click listeners into cold callbackFlows.
 * Each flow sets its listener when collection starts and clears it when the collector is
 * cancelled. Overloads that take a CoroutineScope map each event to a block and launch collection
 * in that scope. The lifecycle helpers collect a flow in a LifecycleOwner's lifecycleScope, gated
 * by the created, started or resumed state.
 */
package com.pelralia.ns.base

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map

fun extAppLocale(context: Context): Locale {
    // Returns the first entry of the configuration's locale list, which is the user's top
    // preference.
    return context.resources.configuration.locales.get(0)
}

val Context.extActivityManager get() = getSystemService(Activity.ACTIVITY_SERVICE) as ActivityManager

val Context.isLocationServiceEnable: Boolean
    get() {
        val locationManager: LocationManager? = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so network-based location counts as disabled.
        val isGpsEnable: Boolean = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        Log.d("isLocationServiceEnable", "isLocationServiceEnable = gps:$isGpsEnable")
        return isGpsEnable
    }

// 只判断列表中的第一个进程
fun Context.isRunningCurrentProcess(): Boolean {
    val pid = android.os.Process.myPid()
    val info = extActivityManager.runningAppProcesses.firstOrNull() ?: return false
    // This is true only when the first listed process has this pid and is named exactly after the
    // package, so a process named like "pkg:remote" gives false.
    return pid == info.pid && packageName == info.processName
}

val Context.appHeight: Int get() = resources.displayMetrics.heightPixels
val Context.appWidth: Int get() = resources.displayMetrics.widthPixels

fun dp2px(context: Context, value: Float): Int {
    val scale: Float = context.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.75, 10dp gives 27.5 +
    // 0.5 = 28.0, which is 28 px.
    return (scale * value + 0.5f).toInt()
}

fun px2dp(context: Context, value: Float): Int {
    val scale: Float = context.resources.displayMetrics.density
    // This is the same rounding in reverse: 28px at density 2.75 is 10.18, plus 0.5 is 10.68,
    // which truncates to 10.
    return (1.0f * value / scale + 0.5f).toInt()
}


/**
 * 主要作用就是跳转到设置界面
 */
fun Context.gotoSetting() {
    try {// App的详情
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }.also(::startActivity)
    } catch (ex: Throwable) {
        ex.printStackTrace()
    }
}

inline fun <reified T> Context.extStartActivity(bundle: Bundle? = null, intentInit: Intent.() -> Unit = {}) {
    val intent = Intent(this, T::class.java)
    if (bundle != null) intent.putExtras(bundle)
    // A non-Activity context has no task to start into, so Android requires FLAG_ACTIVITY_NEW_TASK
    // here.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // This runs after the extras and the flag are set, so the caller's block can change either.
    intentInit(intent)
    startActivity(intent)
}

fun EditText.displayPasswordEditText(isChecked: Boolean) {
    transformationMethod = if (isChecked) {
        HideReturnsTransformationMethod.getInstance()
    } else {
        PasswordTransformationMethod.getInstance()
    }
    // Swapping the transformation method moves the cursor, so it is put back at the end of the
    // text.
    setSelection(length())
}


/**
 * 选中状态监听，只发送用户按下时产生的变化
 */
@Suppress("EXPERIMENTAL_API_USAGE")
fun <T : CheckBox> T.checks() = callbackFlow<Boolean> {
    // isPressed filters out programmatic setChecked calls, which fire this listener while the
    // button is not pressed.
    setOnCheckedChangeListener { button, isChecked ->
        if (button.isPressed) trySendBlocking(isChecked)
    }
    // A later checks() flow on the same checkbox replaces this listener, so only the newest
    // collector gets events.
    awaitClose { setOnCheckedChangeListener(null) }
}

fun <T : CheckBox> T.checks(lifeScope: CoroutineScope, block: T.(Boolean) -> Unit) {
    checks().map { block(it) }.launchIn(lifeScope)
}

/**
 * 点击监听: listener: () -> Unit
 * bt.clicks().onEach {
 * Log.e("<< View", "测试Flow的View点击事件")
 * }.launchIn(lifecycleScope)
 */
@Suppress("EXPERIMENTAL_API_USAGE")
fun <T : View> T.clicks(time: Long = 500L) = callbackFlow<Unit> {
    // The window starts when collection starts. With time 500, clicks at 300 and 600 ms: 300 is
    // dropped, 600 is emitted and becomes the new oldTime.
    var oldTime = System.currentTimeMillis()
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - oldTime > time) {
            trySendBlocking(Unit)
            oldTime = currentTime
        }
    }
    awaitClose { 
        setOnClickListener(null)
        oldTime = 0L
    }
}

fun <T : View> T.clicks(lifeScope: CoroutineScope, time: Long = 500L, block: T.() -> Unit) {
    // launchIn starts collection without suspending the caller, and clicks run the block until
    // lifeScope is cancelled.
    clicks(time).map { block(this) }.launchIn(lifeScope)
}

/**
 * The click flow with block run for each click; the caller launches it, e.g.
 * view.clicks(500) { … }.launchIn(lifecycleScope).
 */
fun <T : View> T.clicks(time: Long = 500L, block: T.() -> Unit): Flow<Unit> = clicks(time).map { block(this) }

@Suppress("EXPERIMENTAL_API_USAGE")
fun View.clicks2() = callbackFlow<Unit> {
    // Every click is emitted with no time filter, and trySend never blocks the UI thread.
    setOnClickListener { trySend(Unit) }
    awaitClose { setOnClickListener(null) }
}

fun View.clicks2(lifeScope: CoroutineScope, block: () -> Unit) {
     clicks().debounce(2000L).map { block() }.launchIn(lifeScope)
}

/**
 * The collection is paused whenever the lifecycle is below CREATED and cancelled when the owner is
 * destroyed.
 */
fun <T> Flow<T>.extLaunchWhenCreated(owner: LifecycleOwner, action: suspend CoroutineScope.(T) -> Unit) = owner.lifecycleScope.launchWhenCreated {// 在 owner 创建时执行
    collect { action(it) }
}

fun <T> Flow<T>.extLaunchWhenStarted(owner: LifecycleOwner, action: suspend CoroutineScope.(T) -> Unit) = owner.lifecycleScope.launchWhenStarted {// 在 owner 开始时执行
    collect { action(it) }
}

/**
 * Collection pauses while the owner is paused and continues on each return to RESUMED, without
 * restarting the flow.
 */
fun <T> Flow<T>.extLaunchWhenResumed(owner: LifecycleOwner, action: suspend CoroutineScope.(T) -> Unit) = owner.lifecycleScope.launchWhenResumed {// 在 owner 每次可见时执行
    collect { action(it) }
}

fun <T : View> T.extUpdateState(on: Boolean, onBlock: (T) -> Unit, offBlock: (T) -> Unit) {
    // Chooses one of the two callbacks by the flag and passes the view itself.
    if (on) onBlock(this) else offBlock(this)
}
