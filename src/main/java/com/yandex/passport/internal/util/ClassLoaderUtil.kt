package com.yandex.passport.internal.util

object ClassLoaderUtil {
    /** The loader of the SDK's classes, for reading its Parcelables out of bundles. */
    fun getClassLoader(): ClassLoader = ClassLoaderUtil::class.java.classLoader!!
}
