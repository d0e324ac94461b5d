/*
 * Runs firmware checks and over-the-air upgrades for a stove or heater device, taking intents
 * through handleIntent and publishing a nullable UpgradeState plus one-shot effects. An
 * InitProduct intent has to come first, because _product chooses every branch. The two stove
 * products use doCheckOta and doUpgrade, the heater products use doCheckOtaReShuiQi and
 * doUpgradeReShuiQI, and EMPTY does nothing. A check stores OtaData in the state. An upgrade reads
 * that state, sends a URL or command over MQTT, then runs a timeout coroutine beside watcher
 * coroutines that collect the device's OTA result or version flows. A watcher cancels the timeout
 * when the device answers, while the timeout reports failure if it runs out first; both write
 * through the shared sState and sEffect.
 */
package com.pelralia.ns.ui.device.stove.mvi

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.torvavex.android.logger.BuguLoggers
import com.pelralia.ns.StoveOtaUpgradeTag
import com.pelralia.ns.base.IntentViewModel
import com.pelralia.ns.base.LogUtil
import com.pelralia.ns.data.parseException
import com.pelralia.ns.data.model.Device
import com.pelralia.ns.data.model.Online
import com.pelralia.ns.data.model.versionExt
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.Product.EMPTY
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.module.mqtt.tsl.isNewOtaApi
import com.pelralia.ns.data.module.mqtt.manager.AbsMqttManager
import com.pelralia.ns.data.module.mqtt.manager.NorMqttManager
import com.pelralia.ns.data.repository.ota.OTAManager
import com.pelralia.ns.ui.device.elect.mvx.DeviceStore
import com.pelralia.ns.ui.device.stove.StoveMoreActivity
import com.pelralia.ns.ui.device.stove.data.OtaData
import com.pelralia.ns.ui.device.stove.data.copyWithFail
import com.pelralia.ns.ui.device.stove.data.versionExt
import com.pelralia.ns.ui.device.vm.CurrentDeviceManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import com.pelralia.ns.data.repository.ota.checkUpdateExt
import com.pelralia.ns.data.repository.ota.checkUpdateExt2
import com.pelralia.ns.data.model.DeviceOperationException
import com.pelralia.ns.data.repository.ota.updateStateByDevice
import kotlinx.coroutines.flow.FlowCollector
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.Effect.UpgradeEffect
import com.pelralia.ns.ui.device.stove.mvi.StoveOtaContract.State.UpgradeState

class StoveOtaViewModel(stateHandle: SavedStateHandle) :
    IntentViewModel<StoveOtaContract.Intent>() {
    /**
     * One-shot UI events. With no replay or buffer, emit suspends until every current subscriber
     * has taken the value, and an effect emitted while nobody collects is dropped, so the screen
     * has to be collecting before it sends an intent.
     */
    private val sEffect = MutableSharedFlow<StoveOtaContract.Effect>()
    val effect = sEffect.asSharedFlow()
    /**
     * Read once from the saved arguments under the key From_Compose; it is false when the key is
     * absent.
     */
    private val fromCompose: Boolean = stateHandle["From_Compose"] ?: false
    /**
     * Stays null until a check succeeds. Both upgrade routines return without doing anything while
     * it is null or holds OtaData.Latest.
     */
    private val sState = MutableStateFlow<StoveOtaContract.State.UpgradeState?>(null)
    val state = sState.asStateFlow()
    /**
     * Created on first use. The check helpers, the send helpers and the result collectors below
     * all share it, reaching it through their model reference.
     */
    private val otaManager: OTAManager by lazy {
        OTAManager()
    }

    companion object {
        private const val TAG = "StoveOta_Upgrade"

        /**
         * Five minutes in milliseconds (1000 × 60 × 5 = 300000), used as the stove upgrade
         * timeout. The heater path uses WAIT_TIME instead, which is one minute (60000).
         */
        const val TIMEOUT = 1000L * 60L * 5
        const val WAIT_TIME = 1000L * 60L

        /**
         * Logging for the check path. It writes to LogUtil under _check_ and then passes the
         * message on to addLog.
         */
        fun loggerCheck(msg: String) {
            LogUtil.i(msg, "_check_")
            addLog(msg)
        }

        /**
         * Every log line of this class goes through here: it is written to LogUtil under the
         * _check_ tag and recorded in StoveOtaUpgradeTag under _ota_.
         */
        internal fun addLog(msg: String) {
            LogUtil.i(msg, "_check_")
            StoveOtaUpgradeTag.add("_ota_", msg)
        }
    }

    init {
        // StoveOtaUpgradeTag is started before the first addLog call. onCleared writes the
        // matching end line.
        StoveOtaUpgradeTag.start()
        addLog("start")
    }


    /**
     * Throws IllegalStateException through error() when the device reports Online.Off. Both
     * upgrade routines call it inside their try, so an offline device ends up as a Fail effect
     * built by parseException.
     */
    private fun checkOnline(device: Device) {
        if (device.onLine == Online.Off) {
            error("设备离线")
        }
    }

    /**
     * Set only by the InitProduct intent. Every dispatch and lookup below switches on it, and
     * while it is EMPTY, checks and upgrades do nothing.
     */
    private var _product: Product<*> = Product.EMPTY
    /**
     * The running upgrade coroutine, shared by both upgrade routines. Each new run cancels the
     * previous one, and because the timeout and watcher coroutines are its children, cancelling it
     * stops them too.
     */
    private var _upgradeJob: Job? = null
    /**
     * Stove upgrade, reached only for SelfStoveProduct and SelfStoveTuoBangProduct. It needs a
     * store device, an MQTT manager, and an OtaData.Upgrade with a non-blank URL from the last
     * check. If any of these is missing, the run ends quietly with no effect.
     */
    private fun doUpgrade() {
        addLog("StoveOtaViewModel::doUpgrade")
        _upgradeJob?.cancel()
        _upgradeJob = null
        var upgradeVersion: String? = null
        var oldVersion: String? = null
        // upgradeVersion and oldVersion are locals captured by this coroutine. The body assigns
        // them, and the watcher and timeout children read upgradeVersion only after it has been
        // set.
        _upgradeJob = viewModelScope.launch {
           var timeoutJob: Job? = null
           try {
               // Returns without any effect when StoveMoreActivity has no store device for the
               // current product.
               val store =
                   StoveMoreActivity.tryGetStoreDevice(_product)
                       ?: return@launch
               val device = store.device
               // Only the stove arm can match here, because handleIntent sends heater products to
               // doUpgradeReShuiQI. The heater and EMPTY arms yield null and end the run.
               val mqttManager = when (_product) {
                   SelfStoveProduct,
                   SelfStoveTuoBangProduct -> {
                       StoveViewModel.currentStoveDeviceX.mqttManager
                   }
                   ElectHeaterProduct,
                   SPlusHeaterProduct -> {
                       DeviceStore.current.mqttManager
                   }
                   SelfHeaterProduct -> {
                       null
                   }
                   BaiduHeaterProduct ,EMPTY -> null
               } ?: return@launch
               // oldVersion is used only for the log line below.
               oldVersion = device.versionExt
               checkOnline(device)
               // Needs a prior successful check; with no state there is nothing to upgrade.
               val otaData = state.value?.otaData ?: return@launch
               val upgradeUrl = when (otaData) {
                   is OtaData.Latest -> {
                       return@launch
                   }

                   is OtaData.Upgrade -> {
                       otaData.value.url
                   }
               }
               addLog("StoveOtaViewModel::doUpgrade url=$upgradeUrl ")
               // Example: after a check that returned Upgrade with version 2.1, version and
               // upgradeVersion both become 2.1, and a later success sets the state to
               // Latest(2.1).
               val version = when (otaData) {
                   is OtaData.Latest -> ""
                   is OtaData.Upgrade -> otaData.value.version
               }
               upgradeVersion = version
               addLog("StoveOtaViewModel::doUpgrade version=$upgradeVersion oldVersion=$oldVersion")
               // A blank URL ends the run before Start is emitted, so the UI sees no effect at
               // all.
               if (upgradeUrl.isNullOrBlank()) {
                   return@launch
               }
               LogUtil.i("url = $upgradeUrl", "_ota_" )
               // Start is emitted before the watcher and timeout exist, so collectors receive it
               // before any Fail, Success or Complete of this run.
               sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Start)
               //成功升级的 Mac，需要结束升级，如果没有结束就是超时
               val watcher = launch(start = CoroutineStart.LAZY) {
                   watchUpgrade(
                       upgradeVersion,
                       timeoutJob, device, version, otaData
                   )
                   // watchUpgrade collects the device's otaFlow (a SharedFlow) and so never returns;
                   // the logging below also reads otaInfo / registeredVersion / firmwareVersion,
                   // which no type in the project has, so it is kept as a comment only.
                   // val url = currentDevice?.otaInfo?.url
                   // val otaVersion = currentDevice?.otaInfo?.version
                   // url?.let {
                   //     addLog(
                   //         "【采暖炉】建立升级轮询…………" +
                   //                 "ota Url=${url}" +
                   //                 "备案=${currentDevice?.registeredVersion}" +
                   //                 "固件=${currentDevice?.firmwareVersion}"
                   //     )
                   // }
                   // otaVersion?.let {
                   //     addLog(
                   //         "【采暖炉】建立升级轮询…………" +
                   //                 "ota Version=${otaVersion}" +
                   //                 "备案=${currentDevice?.registeredVersion}" +
                   //                 "固件=${currentDevice?.firmwareVersion}"
                   //     )
                   // }
               }
               addLog("【采暖炉】开启超时任务...")
               //超时任务
               var waited = 0L
               // waited counts elapsed milliseconds in steps of 1000. With TIMEOUT at 300000 the
               // loop runs 300 times, about five minutes, unless a watcher or a failed send
               // cancels this job first.
               timeoutJob = launch {
                   while (waited < TIMEOUT) {
                       delay(1000L)
                       waited += 1000L
                   }
                   if (currentCoroutineContext().isActive) {
                       addLog("【采暖炉】升级中,超时了...")
                       LogUtil.i("【采暖炉】升级中,超时了...", "_ota_")
                       // On expiry, Fail with the target version comes first, then the failed
                       // state built by copyWithFail from the otaData captured above, then
                       // Complete.
                       sEffect.emit(
                           StoveOtaContract.Effect.UpgradeEffect.Fail(
                               upgradeVersion,
                               "升级超时"
                           )
                       )
                       sState.update {
                           StoveOtaContract.State.UpgradeState(
                               otaData.copyWithFail()
                           )
                       }
                       sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)

                   }
               }
               // Started only now that timeoutJob holds the timeout coroutine.
               watcher.start()
               // The send runs on Dispatchers.IO. Stove products send the URL through sendUpgrade
               // and the electric and S-plus heaters through sendOtaUrl; every other product
               // counts as a failed send.
               val mqttResult = withContext(Dispatchers.IO) {
                   when (_product) {
                       SelfStoveProduct,
                       SelfStoveTuoBangProduct -> {
                           mqttManager.sendUpgrade(device, upgradeUrl)
                       }

                       ElectHeaterProduct,
                       SPlusHeaterProduct  -> {
                           mqttManager.sendOtaUrl(device, upgradeUrl)
                       }

                       SelfHeaterProduct -> {
                           false
                       }
                       BaiduHeaterProduct ,EMPTY -> false
                   }
               }
               addLog("StoveOtaViewModel::doUpgrade 下发mqtt结果：${mqttResult}" )
               // A false result means the command was not delivered. The timeout is cancelled so
               // it cannot fire later, Fail and Complete are emitted, and the state is set back to
               // the same Upgrade data, so the upgrade stays available.
               if (!mqttResult) {
                   timeoutJob?.cancel()
                   sEffect.emit(
                       StoveOtaContract.Effect.UpgradeEffect.Fail(
                           upgradeVersion,
                           "发送失败"
                       )
                   )
                   sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
                   sState.update {
                       StoveOtaContract.State.UpgradeState(otaData)
                   }
               }
           } catch (e: Throwable) {
               // Cancellation is rethrown so that cancelling _upgradeJob ends this coroutine
               // instead of being reported as a failure.
               if (e is CancellationException) throw e
               // Catches every other Throwable, including the IllegalStateException from checkOnline.
               // The timeout is cancelled first so it cannot report a second failure.
               addLog("StoveOtaViewModel::doUpgrade 升级失败 ${e.localizedMessage}")
               e.printStackTrace()
               timeoutJob?.cancel()
               // The failure carries an empty version and the message from parseException.
               sEffect.emit(
                   StoveOtaContract.Effect.UpgradeEffect.Fail("",
                   parseException(e)
                   )
               )
               sState.update {
                   sState.value
               }
               sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
           }
        }
    }

    /**
     * Stove check. It takes the store device's versionExt as the current version (an empty string
     * when null), asks the server through checkOtaResult, and stores the result as the new state.
     * With no store device it returns before emitting anything; otherwise Complete is emitted in
     * finally whether the check succeeds or fails.
     */
    private fun doCheckOta() {
        addLog("StoveOtaViewModel::doCheckOta")
        viewModelScope.launch {
            val store =
                StoveMoreActivity.tryGetStoreDevice(_product)
                    ?: return@launch
            val device = store.device
            val mac = device.mac
            val version = store.versionExt ?: ""
            try {
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)
                loggerCheck("doCheckOta...")
                delay(200)
                val result = withContext(Dispatchers.IO) {
                    checkOtaResult(device, version)
                }
                addLog("StoveOtaViewModel::doCheckOta 检查结果 ${result}")
                // Here Success is emitted before the state is replaced, the reverse order of the
                // heater check. A failure leaves the previous state untouched.
                sEffect.emit(
                    StoveOtaContract.Effect.CheckOtaEffect.Success(result)
                )
                sState.value = StoveOtaContract.State.UpgradeState(result)
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(
                    StoveOtaContract.Effect.CheckOtaEffect.Fail(
                        parseException(e),
                        version
                    )
                )
                addLog("StoveOtaViewModel::doCheckOta 检查失败 ${e.localizedMessage}")
            } finally {
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }

    /**
     * 热水器升级
     */
    private fun doUpgradeReShuiQI() {
        // Heater upgrade for the electric, S-plus, self and Baidu heaters. Device, MQTT manager
        // and OTA result flow are each resolved by product: electric and S-plus from
        // DeviceStore.current, the self heater from CurrentDeviceManager. Every other product,
        // BaiduHeaterProduct included, maps to null and ends the run with no effect.
        addLog("【热水器】------------------------------------")
        addLog("【热水器】StoveOtaViewModel::doUpgradeReShuiQI")
        // Cancels any upgrade still running, stove or heater, because both routines share
        // _upgradeJob.
        _upgradeJob?.cancel()
        _upgradeJob = null
        var upgradeVersion: String? = null
        var oldVersion: String? = null
        _upgradeJob = viewModelScope.launch {
            var timeoutJob: Job? = null
            try {
                val device = when(_product){
                    ElectHeaterProduct,
                    SPlusHeaterProduct -> {
                        DeviceStore.current.currentStoveDevice?.device
                    }
                    SelfHeaterProduct -> {
                        CurrentDeviceManager.requestDevice()
                    }
                    SelfStoveProduct,
                    SelfStoveTuoBangProduct,
                    BaiduHeaterProduct,
                    EMPTY -> {
                        null
                    }
                }?: return@launch
                // oldVersion is only logged. checkOnline throws for an offline device, and the
                // catch turns that into Fail and Complete.
                oldVersion = device.versionExt
                checkOnline(device)
                addLog("【热水器】设备::$device oldVersion=$oldVersion")
                val mqttManager = when(_product){
                    ElectHeaterProduct,
                    SPlusHeaterProduct -> {
                        DeviceStore.current.mqttManager
                    }
                    SelfHeaterProduct -> {
                       CurrentDeviceManager.mqttManager
                    }
                    SelfStoveProduct,
                    SelfStoveTuoBangProduct,
                    BaiduHeaterProduct,
                    EMPTY -> {
                        null
                    }
                } ?: return@launch
                addLog("【热水器】mqttManager")
                val otaFlow = when(_product){
                    ElectHeaterProduct,
                    SPlusHeaterProduct -> {
                        DeviceStore.current.otaFlow
                    }
                    SelfHeaterProduct -> {
                        CurrentDeviceManager.otaFlow
                    }
                    SelfStoveProduct,
                    SelfStoveTuoBangProduct,
                    BaiduHeaterProduct,
                    EMPTY -> {
                        null
                    }
                }?: return@launch
                addLog("【热水器】otaFlow")
                //升级数据
                val otaData = state.value?.otaData ?: return@launch
                val upgradeUrl = when (otaData) {
                    is OtaData.Latest -> {
                        //无可用升级包
                        return@launch
                    }

                    is OtaData.Upgrade -> {
                        otaData.value.url
                    }
                }
                addLog("【热水器】url=$upgradeUrl")
                //目标升级软件编号
                val version = when (otaData) {
                    is OtaData.Latest -> ""
                    is OtaData.Upgrade -> otaData.value.version
                }
                upgradeVersion = version
                addLog("【热水器】to do version=$upgradeVersion")
                // On the new OTA interface a blank URL is accepted. Example: with an empty URL and
                // isNewOtaApi true the run continues and later sends sendOtaCommandNew; with an
                // empty URL and false it returns before Start.
                val isNewOtaApi = _product.isNewOtaApi()
                if (upgradeUrl.isNullOrBlank() && !isNewOtaApi) {
                    //1.empty
                    //2.否则[非新的OTA升级接口]就不请求
                    return@launch
                }
                //通知ui
                sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Start)
                //监听设备更新
                val otaWatcher = launch(start = CoroutineStart.LAZY) {
                    // The target version passed on is upgradeVersion, or version when that is
                    // null; both hold the same value at this point.
                    watchReShuiQiUpgrade(
                        otaFlow,
                        timeoutJob, device, version, upgradeVersion
                    )
                }
                // The version reports (cmd=info) come through the electric / S-plus store; a water heater has none.
                val versionWatcher = if (_product != SelfHeaterProduct) launch(start = CoroutineStart.LAZY) {
                    watchReShuiQiVersion(
                        timeoutJob, version, device, upgradeVersion
                    )
                } else null
                addLog("【热水器】开启超时任务...")
                //超时任务
                var waited = 0L
                // On expiry the failed state is built from the state current at that moment, not
                // from the otaData captured above. A null state stays null.
                timeoutJob = launch {
                    // Sixty one-second steps against WAIT_TIME (60000 ms), so a heater upgrade
                    // times out after about one minute instead of the stove's five.
                    while (waited < WAIT_TIME) {
                        delay(1000L)
                        waited += 1000L
                    }
                    currentCoroutineContext().isActive.let { active ->
                        if (active) {
                            // Unlike the stove timeout, Complete is emitted here before the state
                            // update.
                            sEffect.emit(
                                StoveOtaContract.Effect.UpgradeEffect.Fail(
                                    upgradeVersion,
                                    "升级超时"
                                )
                            )
                            sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
                            sState.update {
                                state.value?.otaData?.copyWithFail()?.let {
                                    StoveOtaContract.State.UpgradeState(it)
                                }
                            }
                        }
                    }
                }
                otaWatcher.start()
                versionWatcher?.start()
                // With the new API every product sends sendOtaCommandNew, which carries no URL.
                // Otherwise the self, electric and S-plus heaters send the URL (an empty string if
                // null) through sendOtaUrl, and stove, Baidu and EMPTY products count as a failed
                // send.
                val mqttResult = withContext(Dispatchers.IO) {
                    if(isNewOtaApi){
                        //本机新OTA接口
                        mqttManager.sendOtaCommandNew(device)
                    }else when (_product) {
                        SelfStoveProduct,
                        SelfStoveTuoBangProduct -> {
                            false
                        }
                        SelfHeaterProduct -> {
                            (if (!isNewOtaApi) {
                                //采暖炉【非新的OTA接口】热水器
                                mqttManager.sendOtaUrl(device, upgradeUrl.orEmpty())
                            } else {
                                mqttManager.sendOtaCommandNew(device)
                            })
                        }
                        ElectHeaterProduct,
                        SPlusHeaterProduct ->{
                            //非本机【非新的OTA接口】其他热水器
                            mqttManager.sendOtaUrl(device, upgradeUrl.orEmpty())
                        }
                        BaiduHeaterProduct,
                        EMPTY -> false
                    }
                }
                addLog("【热水器】下发mqtt结果：${mqttResult}" )
                // On a failed send the timeout is cancelled so it cannot report again, and Fail
                // and Complete are emitted while the state is kept as it was.
                if (!mqttResult) {
                    timeoutJob?.cancel()
                    sState.update {
                        sState.value
                    }
                    sEffect.emit(
                        StoveOtaContract.Effect.UpgradeEffect.Fail(
                            upgradeVersion,
                            "发送失败"
                        )
                    )
                    sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
                }
            } catch (e: Throwable) {
                // Cancellation of _upgradeJob is rethrown rather than reported. Every other error,
                // the offline check included, cancels the timeout and gives Fail with an empty
                // version followed by Complete.
                if (e is CancellationException) throw e
                addLog("【热水器 】StoveOtaViewModel::doUpgrade 升级error ${e.localizedMessage}")
                e.printStackTrace()
                timeoutJob?.cancel()
                sEffect.emit(
                    StoveOtaContract.Effect.UpgradeEffect.Fail(
                        "",
                        parseException(e)
                    )
                )
                sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
            }finally {
                // Runs on every exit, including early returns and cancellation, and only logs.
                addLog("【热水器 】finally")
            }
        }
    }

    /**
     * Heater check. A non-null upgradeVersion overrides the device's version; handleIntent always
     * calls it without one. Otherwise the version comes from versionExt for the self and Baidu
     * heaters, or from DeviceStore's provider for electric and S-plus heaters. The device lookup
     * gives null for BaiduHeaterProduct, so that product returns before the version step. A
     * missing device or version ends the call with no effect.
     */
    private fun doCheckOtaReShuiQi(upgradeVersion:String? = null) {
        addLog("【热水器 】StoveOtaViewModel::doCheckOta")
        viewModelScope.launch {
            val device = when(_product){
                ElectHeaterProduct,
                SPlusHeaterProduct -> {
                    DeviceStore.current.currentStoveDevice?.device
                }
                SelfHeaterProduct -> {
                    CurrentDeviceManager.requestDevice()
                }
                SelfStoveProduct,
                SelfStoveTuoBangProduct,
                BaiduHeaterProduct,
                EMPTY -> {
                    null
                }
            }?: return@launch
            val mac = device.mac
            // Example: calling with upgradeVersion 3.0 checks against 3.0 whatever the device
            // reports; with null, a self heater whose versionExt is 2.5 is checked against 2.5.
            val version = upgradeVersion?: when (_product) {
                BaiduHeaterProduct-> {
                    device.versionExt
                }
                SelfHeaterProduct -> {
                    device.versionExt
                }
                ElectHeaterProduct,
                SPlusHeaterProduct -> {
                    DeviceStore.current.currentStoveDevice?.let {
                        DeviceStore.current.provider.tryGetVersion(it)
                    }?: ""
                }
                SelfStoveProduct,
                SelfStoveTuoBangProduct,
                EMPTY -> {
                    null
                }
            }?:return@launch
            try {
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Start)
                loggerCheck("【热水器 】doCheckOta...")
                delay(200)
                val result = withContext(Dispatchers.IO) {
                    checkOtaReShuiQiResult(device, version )
                }
                addLog("【热水器 】StoveOtaViewModel::doCheckOta 检查结果 ${result}")
                // The state is replaced before Success is emitted, so a collector reacting to
                // Success already sees the new state.
                sState.value = StoveOtaContract.State.UpgradeState(result)
                sEffect.emit(
                    StoveOtaContract.Effect.CheckOtaEffect.Success(result)
                )
            } catch (e: Throwable) {
                e.printStackTrace()
                sEffect.emit(
                    StoveOtaContract.Effect.CheckOtaEffect.Fail(
                        parseException(e),
                        version = version
                    )
                )
                addLog("【热水器 】StoveOtaViewModel::doCheckOta 检查失败 ${e.localizedMessage}")
            } finally {
                sEffect.emit(StoveOtaContract.Effect.CheckOtaEffect.Complete)
            }
        }
    }

    /**
     * Cancelling _upgradeJob also cancels its timeout and watcher children. BuguLoggers tasks
     * registered under TAG are cancelled as well.
     */
    override fun onCleared() {
        super.onCleared()
        addLog("end")
        _upgradeJob?.cancel()
        _upgradeJob = null
        BuguLoggers.cancelTaskByTag(TAG)
    }

    /**
     * Until InitProduct arrives, _product is EMPTY, and CheckOta and Upgrade fall through with no
     * effect. Stove products use the doCheckOta and doUpgrade pair, and all heater products use
     * the ReShuiQi pair. InitAppType is accepted and ignored. Upgrade only acts after a successful
     * check, because both upgrade routines read the OtaData that the check stored.
     */
    override suspend fun handleIntent(intent: StoveOtaContract.Intent) {
        when (intent) {
            is StoveOtaContract.Intent.CheckOta -> {
                when (_product) {
                    SelfStoveProduct,
                    SelfStoveTuoBangProduct -> {
                        doCheckOta()
                    }
                    ElectHeaterProduct,
                    SPlusHeaterProduct -> {
                        doCheckOtaReShuiQi()
                    }
                    SelfHeaterProduct -> {
                        doCheckOtaReShuiQi()
                    }
                    BaiduHeaterProduct -> {
                        doCheckOtaReShuiQi()
                    }
                    EMPTY -> {

                    }
                }
            }
            is StoveOtaContract.Intent.InitAppType -> {

            }
            StoveOtaContract.Intent.Upgrade -> {
                when (_product) {
                    SelfStoveProduct,
                    SelfStoveTuoBangProduct -> {
                        doUpgrade()
                    }
                    ElectHeaterProduct,
                    SPlusHeaterProduct -> {
                        doUpgradeReShuiQI()
                    }
                    SelfHeaterProduct -> {
                        doUpgradeReShuiQI()
                    }
                    BaiduHeaterProduct -> {
                        doUpgradeReShuiQI()
                    }
                    EMPTY -> {

                    }
                }

            }
            is StoveOtaContract.Intent.InitProduct -> {
                // Running coroutines read _product again at each branch rather than keeping a copy
                // taken at launch.
                _product = intent.product
            }
        }
    }

    // ------
    // Watchers and senders used by doUpgrade / doUpgradeReShuiQI / doCheckOtaReShuiQi; they are built
    // from the classes below.
    // ------
    private suspend fun watchUpgrade(upgradeVersion: String?, timeoutJob: Job?, device: Device, version: String, otaData: OtaData) =
        collectUpgradeState(upgradeVersion ?: version, timeoutJob, device, version, otaData)

    /**
     * Does not return on its own: the SharedFlow it collects never completes, so it ends only when
     * the upgrade job is cancelled.
     */
    private suspend fun watchReShuiQiUpgrade(otaFlow: SharedFlow<Boolean>, timeoutJob: Job?, device: Device, version: String, upgradeVersion: String?) =
        OtaResultListener(otaFlow, timeoutJob, this, device, version, upgradeVersion ?: version).execute()

    /**
     * Collects DeviceStore.current.otaVersionFlow whatever the product, which is why
     * doUpgradeReShuiQI starts it only for products other than the self heater. Its last argument
     * is the version written into Latest on success.
     */
    private suspend fun watchReShuiQiVersion(timeoutJob: Job?, version: String, device: Device, upgradeVersion: String?) =
        StoveOtaVersionMonitor(timeoutJob, version, this, device, upgradeVersion ?: version).collectVersion()

    private suspend fun checkOtaReShuiQiResult(device: Device, version: String): OtaData = checkOtaResultReShuiQi(device, version)

    /**
     * Defined on NorMqttManager, so only a manager of that type can take the stove URL send. The
     * result is the Boolean from send2Device.
     */
    private suspend fun NorMqttManager.sendUpgrade(device: Device, url: String): Boolean =
        SendUpgradeUrl(this@StoveOtaViewModel, device, url, this).execute()

    /**
     * Old-interface send: the URL is delivered through send2Device.
     */
    private suspend fun AbsMqttManager.sendOtaUrl(device: Device, url: String): Boolean =
        StoveOtaSendResult(false, this@StoveOtaViewModel, device, this, url).send()

    /**
     * New-interface send: send2DeviceV2 receives only the device, and the empty URL passed here is
     * never read.
     */
    private suspend fun AbsMqttManager.sendOtaCommandNew(device: Device): Boolean =
        StoveOtaSendResult(true, this@StoveOtaViewModel, device, this, "").send()

    /**
     * Asks the server through checkUpdateExt. A null detail, or one whose result is false, means
     * no package and gives Latest(version). Example: version 1.4 with result true gives
     * Upgrade(1.4, detail), and the upgrade routines later read url and version from that value.
     */
    suspend fun StoveOtaViewModel.checkOtaResult(device: Device, version: String): OtaData {
        val detail = otaManager.checkUpdateExt(device, version)
        return if (detail == null) {
            OtaData.Latest(version)
        } else {
            if (detail.result) OtaData.Upgrade(version, detail)
            else OtaData.Latest(version)
        }
    }

    /**
     * Same mapping as checkOtaResult, except that checkUpdateExt2 also receives _product, read at
     * the time of the call.
     */
    suspend fun StoveOtaViewModel.checkOtaResultReShuiQi(device: Device, version: String): OtaData {
        val detail = otaManager.checkUpdateExt2(device, version, _product)
        return if (detail == null) {
            OtaData.Latest(version)
        } else {
            if (detail.result) OtaData.Upgrade(version, detail)
            else OtaData.Latest(version)
        }
    }

    // Water-heater products are upgraded through doUpgradeReShuiQI instead.
    internal suspend fun StoveOtaViewModel.collectUpgradeState(
        destVersion: String,
        timeoutJob: Job?,
        device: Device,
        version: String,
        todoState: OtaData
    ) {
        // Reached from doUpgrade, which only handles the two stove products, so on that path the
        // flow is currentStoveDeviceX.otaFlow. The water-heater and EMPTY arms throw
        // DeviceOperationException with code -1.
        val flow = when (_product) {
            BaiduHeaterProduct -> {
                throw DeviceOperationException(-1, "见doUpgradeReShuiQI")
            }

            Product.EMPTY -> {
                throw DeviceOperationException(-1, "见doUpgradeReShuiQI")
            }

            ElectHeaterProduct -> {
                DeviceStore.current.otaFlow
            }

            SelfHeaterProduct -> {
                throw DeviceOperationException(-1, "见doUpgradeReShuiQI")
            }

            SelfStoveProduct -> {
                StoveViewModel.currentStoveDeviceX.otaFlow
            }

            SelfStoveTuoBangProduct -> {
                StoveViewModel.currentStoveDeviceX.otaFlow
            }

            SPlusHeaterProduct -> {
                DeviceStore.current.otaFlow
            }
        }
        // Every Boolean on the flow goes to the same UpgradeStateCollector. Collection continues
        // afterwards, so each later emission is handled again.
        flow.collect(UpgradeStateCollector(destVersion, timeoutJob, this, device, version, todoState))
    }

    internal class UpgradeStateCollector(
        private val destVersion: String,
        private val timeoutJob: Job?,
        private val model: StoveOtaViewModel,
        private val device: Device,
        private val version: String,
        private val todoState: OtaData
    ) : FlowCollector<Boolean> {

        /**
         * Each emission first cancels the timeout, so once the device answers the timeout can no
         * longer report. A true value is reported with updateStateByDevice(0, device, version),
         * and an exception there counts as false.
         */
        override suspend fun emit(value: Boolean) {
            StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade mqtt接受OTA回调 from ota result:" + value + " version:" + destVersion)
            timeoutJob?.cancel()
            var result = false
            if (value) {
                result = runCatching {
                    model.otaManager.updateStateByDevice(
                        0,
                        device,
                        version
                    )
                }.getOrDefault(false)
            }
            StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 上报结果updateState result:" + result)
            if (!result) {
                StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 上报结果updateState 升级失败")
                model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Fail(destVersion, "升级失败"))
                model.sState.update {
                    StoveOtaContract.State.UpgradeState(todoState)
                }
            } else {
                timeoutJob?.cancel()
                // On success, Success and Latest(destVersion) follow only after a 60-second wait.
                // Cancelling the upgrade job during the wait drops both, along with Complete.
                delay(60000)
                StoveOtaViewModel.addLog("StoveOtaViewModel::doUpgrade 上报结果updateState 升级成功")
                model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Success("升级成功"))
                model.sState.update {
                    StoveOtaContract.State.UpgradeState(OtaData.Latest(destVersion))
                }
            }
            // Complete follows either outcome.
            model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
        }
    }

    /**
     * Binds the heater OTA result flow to an OtaResultCollector. execute suspends for as long as
     * the collection runs, which lasts until the upgrade job is cancelled.
     */
    internal class OtaResultListener(
        private val otaFlow: SharedFlow<Boolean>,
        private val timeoutJob: Job?,
        private val viewModel: StoveOtaViewModel,
        private val device: Device,
        private val version: String,
        private val destVersion: String
    ) {
        suspend fun execute() {
            StoveOtaViewModel.addLog("【热水器】开启ota cmd=report otaResult 监听 ...")
            otaFlow.collect(OtaResultCollector(timeoutJob,viewModel,device,version,destVersion))
        }

    }

    internal class OtaResultCollector(
        private val timeoutJob: Job?,
        private val viewModel: StoveOtaViewModel,
        private val device: Device,
        private val version: String,
        private val destVersion: String
    ) : FlowCollector<Boolean> {
        /**
         * Same sequence as UpgradeStateCollector: cancel the timeout, report a true value through
         * updateStateByDevice(0, ...), and treat an exception as false. On failure the state is
         * set again to its current value cast to UpgradeState. On success a one-minute wait comes
         * before Success and Latest(destVersion).
         */
        override suspend fun emit(value: Boolean) {
            StoveOtaViewModel.addLog("【热水器】收到OTA回调 from ota result:$value")
            timeoutJob?.cancel()
            val result: Boolean = try {
                if (value) {
                    viewModel.otaManager.updateStateByDevice(0, device, version)
                } else false
            } catch (e: Throwable) {
                false
            }
            StoveOtaViewModel.addLog("【热水器】上报结果updateState result:$result")
            if (!result) {
                viewModel.sEffect.emit(UpgradeEffect.Fail(destVersion, "升级失败"))
                viewModel.sState.update {
                    viewModel.sState.value as UpgradeState
                }
            } else {
                //更新成功,给1分钟进度
                delay(60_000L)
                viewModel.sEffect.emit(UpgradeEffect.Success("升级成功"))
                viewModel.sState.update {
                    UpgradeState(OtaData.Latest(destVersion))
                }
            }
            viewModel.sEffect.emit(UpgradeEffect.Complete)
        }
    }

    /**
     * Watches version reports from DeviceStore for the electric and S-plus heaters. version is the
     * target to match, and v is the version written into Latest on success.
     */
    private class StoveOtaVersionMonitor(
        private val timeoutJob: Job?,
        private val version: String,
        private val model: StoveOtaViewModel,
        private val device: Device,
        private val v: String
    ) {
        suspend fun collectVersion() {
            StoveOtaViewModel.addLog("【热水器】开启cmd=info 监听 ...")
            // Every report, matching or not, cancels the timeout and ends in Fail or Success, then
            // Complete. Example: with target 2.0, a report of 1.9 gives Fail without calling the
            // server because && stops early; a report of 2.0 calls updateStateByDevice and, if
            // that returns true, gives Success after 60 seconds.
            DeviceStore.current.otaVersionFlow.collect { otaVersion ->
                timeoutJob?.cancel()
                StoveOtaViewModel.addLog("【热水器】cmd=info mac+version 回调 :$otaVersion")
                // A failed report counts as a failed upgrade
                val result = otaVersion == version &&
                        kotlin.runCatching {
                            model.otaManager.updateStateByDevice(
                                0,
                                device,
                                version
                            )
                        }.getOrElse { false }
                StoveOtaViewModel.addLog("【热水器】上报结果updateState result:$result")
                if (!result) {
                    model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Fail(v, "升级失败"))
                    model.sState.update {
                        it as StoveOtaContract.State.UpgradeState
                        model.sState.value as StoveOtaContract.State.UpgradeState
                    }
                } else {
                    delay(60000)
                    model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Success("升级成功"))
                    model.sState.update {
                        it as StoveOtaContract.State.UpgradeState
                        StoveOtaContract.State.UpgradeState(
                            OtaData.Latest(
                                this.v
                            )
                        )
                    }
                }
                model.sEffect.emit(StoveOtaContract.Effect.UpgradeEffect.Complete)
            }
        }
    }

    /**
     * Stove send path behind sendUpgrade. It keeps the NorMqttManager so that send2Device can
     * deliver the URL through it.
     */
    internal class SendUpgradeUrl(
        private val viewModel: StoveOtaViewModel,
        private val device: Device,
        private val url: String,
        private val mqttManager: NorMqttManager
    ) {
        /**
         * Returns the manager's send result; an exception from send2Device propagates instead.
         */
        suspend fun execute(): Boolean {
            return viewModel.otaManager.send2Device(device, url, mqttManager)
        }
    }

    private class StoveOtaSendResult(
        private val isNewApi: Boolean,
        private val model: StoveOtaViewModel,
        private val device: Device,
        private val mqttManager: AbsMqttManager,
        private val url: String
    ) {
        suspend fun send(): Boolean {
            // The URL is read only on the false branch; the true branch passes just the device and
            // manager to send2DeviceV2.
            return when (isNewApi) {
                false -> model.otaManager
                    .send2Device(device, url, mqttManager)
                true -> model.otaManager.send2DeviceV2(
                    device,
                    mqttManager
                )
            }

        }
    }
}
