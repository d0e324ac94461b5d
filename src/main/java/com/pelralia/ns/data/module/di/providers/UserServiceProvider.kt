/*
 * Caches one UserService built from RetrofitProvider's Retrofit; when mocked is set, it is
 * returned instead.
 */
package com.pelralia.ns.data.module.di.providers

import com.pelralia.ns.data.module.di.Dependency
import com.pelralia.ns.data.module.di.Provider
import com.pelralia.ns.data.module.http.service.UserService

object UserServiceProvider : Dependency<UserService> by Provider({
    RetrofitProvider.get().create(UserService::class.java)
})
