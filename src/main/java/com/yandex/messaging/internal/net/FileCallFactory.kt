package com.yandex.messaging.internal.net

/**
 * Builds the file requests of the messenger's API: GETs with query parameters and uploads, both
 * relative to `fileUrl`.
 */
class FileCallFactory(private val fileUrl: String, private val authToken: () -> String? = { null }) {

    fun get(path: String, params: List<QueryParam>): Request.RequestBuilder =
        Request.RequestBuilder(url(path)).apply { params.forEach { addQueryParameter(it.name, it.value) } }

    /** An upload whose body the caller sets, as the signed-in user; params go in the query. */
    fun upload(path: String, params: Map<String, String>): Request.RequestBuilder =
        Request.RequestBuilder(url(path), "POST").apply {
            params.forEach { (name, value) -> addQueryParameter(name, value) }
            authToken()?.let { addHeader("Authorization", "OAuth $it") }
        }

    private fun url(path: String) = "${fileUrl.trimEnd('/')}/$path"
}
