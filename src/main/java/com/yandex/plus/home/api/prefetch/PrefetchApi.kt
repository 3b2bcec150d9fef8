package com.yandex.plus.home.api.prefetch

/** The web resources that the home page loads first, by file name, as the backend serves them to [userAgent]. */
fun interface PrefetchApi {
    suspend fun getResources(userAgent: String): Map<String, ByteArray>
}
