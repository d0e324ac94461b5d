/*
 * A javax.inject qualifier, kept in compiled output but not readable through reflection.
 */
package com.pelralia.ns.data.module.di.hilt

import javax.inject.Qualifier

@Retention(AnnotationRetention.BINARY)
@Qualifier
annotation class DownLoadRetrofit {

}
