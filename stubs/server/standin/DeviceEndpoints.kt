// The cloud stand-in's device endpoints (device/list, device/detail, getProductName) and its device store: each
// user's devices, kept in memory, each one played by a DeviceStandIn whose reported properties and online state the
// endpoints serve. Written from the app's DeviceService and its DeviceResp / DeviceDetailResp / GetProductResp.
package standin

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A device bound to a user's account; [notice] is its product's notice (empty: none). */
class CloudDevice(val owner: CloudServer.User, val id: String, val player: DeviceStandIn, var nickName: String, val notice: String) {
    val mac get() = player.mac
    val kind get() = player.kind
    /** 1: its product is cycle-compatible (a gas water heater with a pump). */
    var repeatType = if (kind == DeviceStandIn.Kind.WaterHeater) 1 else 0
    /** 1: the maker's own platform; 2: the older (Baidu) one. */
    var platform = 1
}

private val ids = java.util.concurrent.atomic.AtomicInteger()
private val stores = ConcurrentHashMap<CloudServer, MutableList<CloudDevice>>()

/** Every device bound to an account on this server. */
val CloudServer.devices: MutableList<CloudDevice> get() = stores.getOrPut(this) { CopyOnWriteArrayList() }

/** Binds the device [player] plays to [owner]'s account under [nickName]. */
fun CloudServer.addDevice(owner: CloudServer.User, player: DeviceStandIn, nickName: String, notice: String = ""): CloudDevice =
    CloudDevice(owner, ids.incrementAndGet().toString(), player, nickName, notice).also { devices += it }

/** The user with this phone, made when there is none yet (as the SMS login does). */
fun CloudServer.userByPhone(phone: String): CloudServer.User = users.getOrPut(phone) { CloudServer.User((users.size + 1).toString(), phone) }

fun CloudServer.deviceEndpoints() {
    val base = "/web/api/app/device"
    fun CloudServer.Call.device(): CloudDevice {
        val mac = fields["mac"].orEmpty().lowercase()
        return devices.firstOrNull { it.owner == user && it.mac == mac } ?: throw CloudServer.Failure(404, "设备不存在")
    }
    fun CloudDevice.fields() = mapOf(
        "deviceName" to mac, "deviceNickName" to nickName, "schemaName" to kind.productName,
        "version" to (player.property("Version") ?: player.property("version"))?.asString.orEmpty(),
        "property" to player.properties, "status" to if (player.online) 1 else 0, "platform" to platform, "code" to kind.code,
        "notice" to if (notice.isEmpty()) 0 else 1, "noticeText" to notice, "repeatType" to repeatType,
    )
    route("$base/list") { call ->
        devices.filter { it.owner == call.user }.map {
            it.fields() + mapOf("deviceId" to it.id, "userId" to it.owner.id, "phone" to it.owner.phone, "image" to "", "type" to it.kind.type)
        }
    }
    route("$base/detail") { call ->
        call.device().let { it.fields() + mapOf("id" to it.id, "schemaId" to it.kind.name, "productType" to it.kind.type) }
    }
    route("$base/getProductName") { call ->
        // a device still being added is known by the product it reported with (ProductEndpoints)
        val device = devices.firstOrNull { it.owner == call.user && it.mac == call.fields["mac"].orEmpty().lowercase() }
            ?: return@route ProductCloud.devices[call.fields["mac"].orEmpty()]
                ?.let { added -> ProductCloud.products.firstOrNull { it.code == added.code } ?: throw CloudServer.Failure(404, "未知产品") }
                ?.let(ProductCloud::resp) ?: throw CloudServer.Failure(404, "设备不存在")
        mapOf("name" to device.kind.productName, "code" to device.kind.code, "description" to "", "repeatType" to device.repeatType,
            "platform" to device.platform, "type" to device.kind.type, "notice" to if (device.notice.isEmpty()) 0 else 1,
            "noticeText" to device.notice, "showProduct" to 1)
    }
}
