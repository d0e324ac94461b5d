package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.service.DeviceService

/**
 * Uses RetrofitProviderForDebug's instance at first get; later changes there need reset here.
 */
object DeviceServiceProviderForDebug : Dependency<DeviceService> by Provider({
    RetrofitProviderForDebug.get().create(DeviceService::class.java)
})
