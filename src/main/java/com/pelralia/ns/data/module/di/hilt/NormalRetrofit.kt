package com.pelralia.ns.data.module.di.hilt

import javax.inject.Qualifier

// 必须要有此注解才能使得 hilt 能够正确的 inject
@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class NormalRetrofit {

}
