/*
 * Keeps the app's login session and device settings in an MMKV store named "ns_user" and exposes
 * them as properties. Each getter and setter reads or writes the store directly, so a value set
 * anywhere is seen at once by every later read. The signed-in user's details live only in memory,
 * in a StateFlow that update fills and clear empties. Three lists of alert entries per device are
 * stored as Gson JSON and edited through read-modify-write helpers. A conflated, debounced channel
 * collapses bursts of token-invalid signals into one event.
 */
package com.pelralia.ns

import com.pelralia.ns.data.model.AlertErrorInfo
import com.pelralia.ns.data.model.MqttInfo
import com.pelralia.ns.data.model.UserInfoBean
import com.pelralia.ns.data.module.jpush.JPushHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tencent.mmkv.MMKV
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce

object UserHolder {
    private const val key_factory = "factory_mode"
    private const val key_pwd = "key_username"
    private const val key_token = "token"
    private const val key_profile = "profile"
    private const val key_user = "user"

    private const val key_userid = "userid"
    private const val key_username = "username"
    private const val key_wifi_pwd = "wifi_pwd"

    private const val key_mqtt = "mqtt"
    private const val key_mqtt_lost = "mqtt_lost"

    private const val key_device_alert_error_last_time = "device_alert_error_last_time_1"
    private const val key_logger = "key_logger"
    /**
     * Checked in init so this object calls MMKV.initialize at most once; init runs before the lazy
     * store below is first opened.
     */
    private val isInit = AtomicBoolean(false)

    init {
        if (!isInit.get()) {
            isInit.set(true)
            MMKV.initialize(App.CONTEXT)
        }
    }

    /**
     * Opened on first property access, after the init block has set MMKV up; nothing is cached in
     * memory, so each get decodes afresh from the store.
     */
    private val mmkv by lazy {
        MMKV.mmkvWithID("ns_user")
    }

    private val mGson by lazy {
        Gson()
    }

    /**
     * Reads back null when nothing is stored; clear assigns null here.
     */
    var sMqttInfo: MqttInfo?
        get() = mmkv.decodeParcelable(key_mqtt, MqttInfo::class.java)
        set(value) {
            mmkv.encode(key_mqtt, value)
        }

    /**
     * This and the other String properties use an empty string to mean "not set", because a
     * missing key decodes to null.
     */
    var sMqttLost: String
        get() = mmkv.decodeString(key_mqtt_lost) ?: ""
        set(value) {
            mmkv.encode(key_mqtt_lost, value)
        }


    var sWiFiPwd: String
        get() = mmkv.decodeString(key_wifi_pwd) ?: ""
        set(value) {
            mmkv.encode(key_wifi_pwd, value)
        }

    /**
     * Depends only on the token, so clear, which blanks the token, makes this false.
     */
    val sIsLogin: Boolean
        get() = sToken.isNotEmpty()

    var sProfile: String
        get() = mmkv.decodeString(key_profile) ?: ""
        set(value) {
            mmkv.encode(key_profile, value)
        }
    var sToken: String
        get() = mmkv.decodeString(key_token) ?: ""
        set(value) {
            mmkv.encode(key_token, value)
        }

    var sUserName: String
        get() = mmkv.decodeString(key_username) ?: ""
        set(value) {
            mmkv.encode(key_username, value)
        }
    /**
     * Stored under the string "key_username", which is a different key from the one sUserName
     * uses.
     */
    var sPwd: String
        get() = mmkv.decodeString(key_pwd) ?: ""
        set(value) {
            mmkv.encode(key_pwd, value)
        }

    var sUserID: String
        get() = mmkv.decodeString(key_userid) ?: ""
        set(value) {
            mmkv.encode(key_userid, value)
        }

    /**
     * Held in memory only, so it is EMPTY again after each process start until update is called.
     */
    private val _userInfoBean: MutableStateFlow<UserInfoBean> =
        MutableStateFlow(UserInfoBean.EMPTY)
    val sUserInfo: StateFlow<UserInfoBean> = _userInfoBean.asStateFlow()

    /**
     * decodeBool returns false for a missing key, so this flag and sLogger start off false.
     */
    var sFactoryMode: Boolean
        get() = mmkv.decodeBool(key_factory)
        set(value) {
            mmkv.encode(key_factory, value)
        }

    var sLogger: Boolean
        get() = mmkv.decodeBool(key_logger)
        set(value) {
            mmkv.encode(key_logger, value)
        }


    /**
     * A missing key, JSON that Gson parses to null, or any parse failure all end as an empty list;
     * failures are only printed. The private setter means only addOrUpdate and clear write this
     * list.
     */
    var sLastErrorAlertTime: List<AlertErrorInfo>
        get() = mmkv.decodeString(
            key_device_alert_error_last_time,
            ""
        )?.runCatching {
            mGson.fromJson(
                this,
                object : TypeToken<List<AlertErrorInfo>>() {}.type
            ) as List<AlertErrorInfo>?
        }?.onFailure {
            it.printStackTrace()
        }?.getOrNull() ?: emptyList()
        private set(value) {
            mmkv.encode(key_device_alert_error_last_time, mGson.toJson(value))
        }


    /**
     * Keeps at most one entry per device and puts the new entry last. For example, [A1, B1] plus
     * A2 gives [B1, A2].
     */
    fun addOrUpdate(info: AlertErrorInfo) {
        val list = sLastErrorAlertTime
        // The empty-list branch gives the same result the filter would, just without the copy.
        val newList = if (list.isEmpty()) {
            listOf(info)
        } else {
            list.filter {
                it.device != info.device
            }.toMutableList().apply {
                add(info)
            }
        }
        sLastErrorAlertTime = newList
    }


    /**
     * 警报报警上次时间
     */
    private const val device_alert_error_for_stove_last_time_1 =
        "device_alert_error_for_stove_last_time_1"

    private const val device_bushui_alert_error_last_time_1 =
        "device_bushui_alert_error_last_time_1"


    /**
     * Same decoding fallback as sLastErrorAlertTime, but under its own key, so these entries are
     * never touched by clear.
     */
    private var sLastErrorAlertForStoveTime: List<AlertErrorInfo>
        get() = mmkv.decodeString(
            device_alert_error_for_stove_last_time_1,
            ""
        )?.runCatching {
            mGson.fromJson(
                this,
                object : TypeToken<List<AlertErrorInfo>>() {}.type
            ) as List<AlertErrorInfo>?
        }?.onFailure {
            it.printStackTrace()
        }?.getOrNull() ?: emptyList()
        set(value) {
            mmkv.encode(device_alert_error_for_stove_last_time_1, mGson.toJson(value))
        }


    /**
     * Matches on the pair (device, value), so one device can hold several entries with different
     * codes. For example, [(d,1), (d,2)] plus a new (d,1) gives [(d,2), (d,1 new)].
     */
    fun addOrUpdateErrorForStove(info: AlertErrorInfo) {
        val list = sLastErrorAlertForStoveTime
        val newList = if (list.isEmpty()) {
            listOf(info)
        } else {
            list.filter {
                it.device != info.device || it.value != info.value
            }.toMutableList().apply {
                add(info)
            }
        }
        sLastErrorAlertForStoveTime = newList
    }

    // Returns the only matching entry; null when there is none or more than one
    fun tryGetErrorForStove(device: String, code: Int): AlertErrorInfo? {
        var result: AlertErrorInfo? = null
        // ok records that one match has already been seen; a second match returns null at once,
        // without reading the rest of the list.
        var ok = false
        for (s in sLastErrorAlertForStoveTime) {
            if (s.device == device && code == s.value) {
                if (ok) return null
                result = s
                ok = true
            }
        }
        return if (ok) result else null
    }

    private var sLastBushuiAlertTime: List<AlertErrorInfo>
        get() = mmkv.decodeString(
            device_bushui_alert_error_last_time_1,
            ""
        )?.runCatching {
            mGson.fromJson(
                this,
                object : TypeToken<List<AlertErrorInfo>>() {}.type
            ) as List<AlertErrorInfo>?
        }?.onFailure {
            it.printStackTrace()
        }?.getOrNull() ?: emptyList()
        set(value) {
            mmkv.encode(device_bushui_alert_error_last_time_1, mGson.toJson(value))
        }

    /**
     * Stamps the entry with the current wall-clock time in milliseconds and keeps one entry per
     * device, the newest one last.
     */
    fun addOrUpdateLastBushui(device: String) {
        val info = AlertErrorInfo(
            device, 0, 0, System.currentTimeMillis()
        )
        val list = sLastBushuiAlertTime
        val newList = if (list.isEmpty()) {
            listOf(info)
        } else {
            list.filter {
                it.device != info.device
            }.toMutableList().apply {
                add(info)
            }
        }
        sLastBushuiAlertTime = newList
    }

    // Returns the only matching entry; null when there is none or more than one
    fun getLastBushui(device: String): AlertErrorInfo? {
        val l = sLastBushuiAlertTime
        var result: AlertErrorInfo? = null
        for (info in l) {
            if (info.device == device) {
                // A non-null result marks an earlier match, so this plays the part that the ok
                // flag plays in tryGetErrorForStove.
                if (result != null) return null
                result = info
            }
        }
        return result
    }


    private const val device_fangdong_alert_error_last_time_1 =
        "device_fangdong_alert_error_last_time_1"

    /**
     * Same JSON pattern again, under a key of its own.
     */
    private var sLastFangDongAlertTime: List<AlertErrorInfo>
        get() = mmkv.decodeString(
            device_fangdong_alert_error_last_time_1,
            ""
        )?.runCatching {
            mGson.fromJson(
                this,
                object : TypeToken<List<AlertErrorInfo>>() {}.type
            ) as List<AlertErrorInfo>?
        }?.onFailure {
            it.printStackTrace()
        }?.getOrNull() ?: emptyList()
        set(value) {
            mmkv.encode(device_fangdong_alert_error_last_time_1, mGson.toJson(value))
        }

    /**
     * Same steps as addOrUpdateLastBushui, but writing the fangdong list.
     */
    fun addOrUpdateLastFangDong(device: String) {
        val info = AlertErrorInfo(
            device, 0, 0, System.currentTimeMillis()
        )
        val list = sLastFangDongAlertTime
        val newList = if (list.isEmpty()) {
            listOf(info)
        } else {
            list.filter {
                it.device != info.device
            }.toMutableList().apply {
                add(info)
            }
        }
        sLastFangDongAlertTime = newList
    }

    // Returns the only matching entry; null when there is none or more than one
    fun getLastFangdong(device: String): AlertErrorInfo? {
        val l = sLastFangDongAlertTime
        var result: AlertErrorInfo? = null
        for (info in l) {
            if (info.device == device) {
                if (result != null) return null
                result = info
            }
        }
        return result
    }


    /**
     * Resets the token, profile, MQTT values, general alert list and in-memory user, then stops
     * JPush. The user name, password, user ID, Wi-Fi password, the two flags and the stove, bushui
     * and fangdong lists are kept.
     */
    fun clear() {
        sToken = ""
        sProfile = ""
        sMqttInfo = null
        sMqttLost = ""
        sLastErrorAlertTime = emptyList()
        _userInfoBean.value = UserInfoBean.EMPTY
        JPushHolder.stop(App.CONTEXT)
    }


    /**
     * The user is published to collectors first and the password is persisted after. emit on a
     * MutableStateFlow does not actually suspend.
     */
    suspend fun update(userInfoBean: UserInfoBean) {
        _userInfoBean.emit(userInfoBean)
        sPwd = userInfoBean.password
    }


    /**
     * CONFLATED keeps only the latest pending signal. receiveAsFlow hands each signal to one
     * collector only, and debounce lets a signal through only after 2000 ms with no newer one, so
     * a burst of calls yields a single event.
     */
    private val _tokenInvalid = Channel<Unit>(Channel.CONFLATED)
    val tokenInvalid: Flow<Unit> = _tokenInvalid.receiveAsFlow()
        .debounce(2000)

    fun notifyTokenInvalid() {
        try {
            // The send result is ignored; on a conflated channel trySend fails only once the
            // channel is closed.
            _tokenInvalid.trySend(Unit).isSuccess
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



}
