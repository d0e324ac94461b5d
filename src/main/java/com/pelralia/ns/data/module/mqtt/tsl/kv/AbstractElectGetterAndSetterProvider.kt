/*
 * Base for providers that adds asMap, which views an interface-keyed map as keyed by T.
 */
package com.pelralia.ns.data.module.mqtt.tsl.kv

import com.pelralia.ns.data.model.PropertyValue
import com.pelralia.ns.data.module.mqtt.tsl.PropertyClassInterface

abstract class AbstractElectGetterAndSetterProvider<T : PropertyClassInterface> : ElectGetterAndSetterProvider<T> {

    /**
     * 注意：是强转，不会有是否能转换成功的校验。
     */
    protected fun Map<PropertyClassInterface, PropertyValue>.asMap(): Map<T, PropertyValue> {
        // Because of erasure the cast checks no keys, so keys from another enum pass through
        // unnoticed.
        @Suppress("UNCHECKED_CAST")
        return this as Map<T, PropertyValue>
    }
}
