/*
 * Adds no fields; requests carry only what TokenParam supplies.
 */
package com.pelralia.ns.data.usecase.device

import com.pelralia.ns.data.usecase.core.TokenParam

class DeviceListParam : TokenParam()
