package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.service.DeviceService

/**
 * Uses RetrofitProvider222's instance at first get; later changes there need reset here.
 */
object DeviceServiceProvider222 : Dependency<DeviceService> by Provider({
    RetrofitProvider222.get().create(DeviceService::class.java)
})
