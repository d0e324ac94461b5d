/*
 * Five fixed GATT characteristics, all under IotService.HadlinksIotService, each identified by a
 * 16-bit code matching the constants in HadlinksProtocol.kt: A001 read, A002 write, A003 indicate,
 * A004 write without response, A005 notify.
 */
package com.pelralia.iot.ble.protocol

/**
 * 一般的读写指令，对应 HadlinksIotService
 */
internal sealed class HadlinksIotCharacteristics(
    override val uuid: String,
    val service: IotService) : UUID16BitProtocol(uuid) {

    object ReadCharacteristics : HadlinksIotCharacteristics("A001", IotService.HadlinksIotService)
    object WriteCharacteristics : HadlinksIotCharacteristics("A002", IotService.HadlinksIotService)
    object WriteWithNoResponseCharacteristics : HadlinksIotCharacteristics("A004", IotService.HadlinksIotService)
    object IndicateCharacteristics : HadlinksIotCharacteristics("A003", IotService.HadlinksIotService)
    object NotifyCharacteristics : HadlinksIotCharacteristics("A005", IotService.HadlinksIotService)
}
