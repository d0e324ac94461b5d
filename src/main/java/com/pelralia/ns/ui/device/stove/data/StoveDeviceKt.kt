/*
 * Maps a stove device's parsed product type to the TSL reader or writer that suits it, and works
 * out a version string for the device. tslGetter parses the product from the device, takes a copy
 * of the device's property map through propertiesCopy, and passes that copy to create, which picks
 * the getter class. versionExt and tslSetter branch on the same product objects. Only the plain
 * stove product and the TuoBang stove product produce a getter or setter. The Baidu heater, the
 * self-heater and EMPTY throw IllegalStateException.
 */
package com.pelralia.ns.ui.device.stove.data

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.model.parseProduct
import com.pelralia.ns.data.module.mqtt.tsl.BaiduHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.ElectHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.Product
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface
import com.pelralia.ns.data.module.mqtt.tsl.SPlusHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfHeaterProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveProduct
import com.pelralia.ns.data.module.mqtt.tsl.SelfStoveTuoBangProduct
import com.pelralia.ns.data.module.mqtt.tsl.kv.NormalStoveTslGetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.NormalStoveTslSetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveTslGetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.StoveTslSetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslGetter
import com.pelralia.ns.data.module.mqtt.tsl.kv.TuoBangStoveTslSetter

/**
 * toMap builds a new map, so later changes to the device's properties do not reach a getter built
 * from it. The cast is unchecked, so the key type T is not checked at runtime.
 */
@Suppress("UNCHECKED_CAST")
fun <T : PropertyClassInterface> StoveDevice.propertiesCopy(): Map<T, PropertyValue> {
   return properties.toMap() as Map<T, PropertyValue>
}

/**
 * Chooses the getter by comparing against each product object. The chosen getter reads from the
 * properties map that was passed in.
 */
fun <T : PropertyClassInterface> Product<T>.create(properties: Map<T, PropertyValue>):StoveTslGetter{

    return when(this){

        BaiduHeaterProduct -> throw IllegalStateException("非采暖炉不支持")

        Product.EMPTY -> throw IllegalStateException("非采暖炉不支持")

        SelfHeaterProduct -> throw IllegalStateException("非采暖炉不支持")

        SelfStoveProduct -> NormalStoveTslGetter(properties)

        SelfStoveTuoBangProduct -> TuoBangStoveTslGetter(properties)

        ElectHeaterProduct -> TODO()

        SPlusHeaterProduct -> TODO()
    }

}

fun StoveDevice.tslGetter(): StoveTslGetter {

    val product = device.parseProduct()

    return product.create(propertiesCopy())

}


/**
 * Both stove products prefer the version read through the TSL getter. The electric heater and the
 * S-plus heater ask their product's provider. Every other known product returns device.version
 * directly.
 */
val StoveDevice.versionExt: String?
    get() {

        val product = device.parseProduct()

        return when {
            product == BaiduHeaterProduct -> device.version
            product == Product.EMPTY -> device.version
            product == ElectHeaterProduct -> {
                ElectHeaterProduct.provider.tryGetVersion(this)
            }
            product == SelfHeaterProduct -> device.version
            product == SelfStoveProduct -> {

                // When tryGetVersion returns null, this falls back to device.version.
                this.tslGetter().tryGetVersion()?:device.version

            }
            product == SelfStoveTuoBangProduct -> {

                this.tslGetter().tryGetVersion()?:device.version

            }

            product == SPlusHeaterProduct -> {
                SPlusHeaterProduct.provider.tryGetVersion(this)
            }
            else -> {
                throw NoWhenBranchMatchedException()
            }
        }



    }

/**
 * Unlike create, this builds each setter without the property snapshot.
 */
fun StoveDevice.tslSetter(): StoveTslSetter {

    val product = device.parseProduct()

    return when {
        product == BaiduHeaterProduct -> throw IllegalStateException("非采暖炉不支持")
        product == Product.EMPTY -> throw IllegalStateException("非采暖炉不支持")
        product == ElectHeaterProduct -> {
            TODO()
        }
        product == SelfHeaterProduct -> throw IllegalStateException("非采暖炉不支持")

        product == SelfStoveProduct ->NormalStoveTslSetter()

        product == SelfStoveTuoBangProduct ->TuoBangStoveTslSetter()
        product == SPlusHeaterProduct -> {
            TODO()
        }
        else -> {
            throw NoWhenBranchMatchedException()
        }
    }

}

// Callers read versionExt through its getter name, both as an extension and in static form.
@JvmName("getVersionExtOf")
fun StoveDevice.getVersionExt(): String? = versionExt

@JvmName("getVersionExtStatic")
fun getVersionExt(device: StoveDevice): String? = device.versionExt
