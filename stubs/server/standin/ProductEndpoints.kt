// Cloud stand-in, add-a-device part: the product catalogue (products.json, the three kinds of AppType), the devices
// that reported to the cloud after joining a Wi-Fi (each as its MAC with its product code), and which account each is
// bound to (a bound device joins the user's devices, DeviceEndpoints). Written from the app's DeviceService and its
// response classes; state in memory.
package standin

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import javax.imageio.ImageIO
import com.sun.net.httpserver.HttpServer

object ProductCloud {

    /** One product as the cloud lists it (ProductResp); image is a path on the image host, or "". */
    class Product(
        val name: String, val description: String, val code: String, val repeatType: Int, val platform: Int,
        val type: String, val image: String, val notice: Int, val noticeText: String, val showProduct: Int,
        /** A colour for its picture. */
        val color: String,
    )

    /** A device the cloud knows: it reported in as [mac] with its product [code]; [owner] once bound. */
    class Device(val mac: String, val code: String) {
        @Volatile var online = true
        @Volatile var owner: CloudServer.User? = null
    }

    val products: List<Product> = Gson().fromJson(
        File("stubs/server/standin/products.json").readText(), object : TypeToken<List<Product>>() {}.type)

    /** Devices by lower-case MAC. */
    val devices = ConcurrentHashMap<String, Device>()

    /** What a device does once it joined the Wi-Fi: it reports in to the cloud. */
    fun deviceOnline(mac: String, code: String) {
        devices.compute(mac.lowercase()) { _, known -> (known ?: Device(mac.lowercase(), code)).apply { online = true } }
        println("[cloud] device ${mac.lowercase()} (product $code) online")
    }

    /** Product pictures, one solid colour each, on their own small host (the app loads them by URL). */
    private val images: HttpServer by lazy {
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { exchange ->
                val product = products.firstOrNull { it.image == exchange.requestURI.path }
                val body = product?.let { png(Color.decode(it.color)) } ?: ByteArray(0)
                exchange.responseHeaders.add("Content-Type", "image/png")
                exchange.sendResponseHeaders(if (product == null) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
    }

    private fun png(color: Color): ByteArray {
        val image = BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = color; fillRect(0, 0, 120, 120); dispose() }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun imageUrl(path: String) = if (path.isEmpty()) "" else "http://127.0.0.1:${images.address.port}$path"

    fun resp(p: Product) = mapOf(
        "name" to p.name, "description" to p.description, "code" to p.code, "repeatType" to p.repeatType,
        "platform" to p.platform, "type" to p.type, "image" to imageUrl(p.image), "notice" to p.notice,
        "noticeText" to p.noticeText, "showProduct" to p.showProduct,
    )
}

fun CloudServer.productEndpoints() {
    val base = "/web/api/app/device"
    route("$base/productList") { ProductCloud.products.map(ProductCloud::resp) }
    route("$base/online/status") { call ->
        val device = ProductCloud.devices[call.fields["mac"].orEmpty()]
        if (device?.online != true) throw CloudServer.Failure(110, "设备离线")
        true
    }
    route("$base/bind") { call ->
        val device = ProductCloud.devices[call.fields["mac"].orEmpty()] ?: throw CloudServer.Failure(404, "设备未联网")
        if (device.code != call.fields["code"]) throw CloudServer.Failure(120, "设备与所选产品不匹配")
        val owner = device.owner
        if (owner != null && owner.id != call.user!!.id) throw CloudServer.Failure(121, "设备已被其他账号绑定")
        device.owner = call.user
        // from now on it is one of the user's devices (device/list), played on the broker as its product's kind
        if (owner == null) ProductCloud.products.first { it.code == device.code }.let { product ->
            val kind = DeviceStandIn.Kind.entries.first { it.type == product.type }
            addDevice(call.user!!, DeviceStandIn(kind, device.mac).connect(StandIns.broker.url), product.name)
        }
        println("[cloud] device ${device.mac} bound to ${call.user!!.phone}")
        null
    }
}
