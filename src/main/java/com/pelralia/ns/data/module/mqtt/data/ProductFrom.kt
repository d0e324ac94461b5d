/*
 * Tags a product with its origin; each From carries an integer code.
 */
package com.pelralia.ns.data.module.mqtt.data

interface ProductFrom {
    val from: From

    enum class From(val value: Int) {
        Baidu(2),
        Self(1)
    }
}
