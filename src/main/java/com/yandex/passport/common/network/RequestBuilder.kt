package com.yandex.passport.common.network

import com.yandex.passport.api.exception.PassportIOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Builds a form POST to [baseUrl] plus the appended path; a null param is left out. */
class RequestBuilder(private val baseUrl: String) {
    /** The request being built, for headers. */
    val builder: Request.Builder = Request.Builder()
    private var path = ""
    private val form = FormBody.Builder()

    fun appendPath(path: String) {
        this.path += path
    }

    fun addParam(name: String, value: String?) {
        if (value != null) form.add(name, value)
    }

    fun build(): Request = builder.url(baseUrl.trimEnd('/') + path).post(form.build()).build()
}

/** Builds a GET of [baseUrl] plus the added path, with the query and headers given; a null query value is left out. */
class GetRequestBuilder(private val baseUrl: String) {
    val headers = mutableMapOf<String, String>()
    private var path = ""
    private val query = mutableListOf<Pair<String, String>>()

    fun addPath(path: String) {
        this.path += path
    }

    fun query(name: String, value: String?) {
        if (value != null) query += name to value
    }

    fun build(): Request {
        val url = (baseUrl.trimEnd('/') + path).toHttpUrl().newBuilder()
        query.forEach { (name, value) -> url.addQueryParameter(name, value) }
        return Request.Builder().url(url.build()).apply { headers.forEach { (name, value) -> header(name, value) } }.get().build()
    }
}

object ResponseBodyReader {
    fun read(response: Response): String = response.use { it.body?.string().orEmpty() }
}

/** Sends requests, trying again after a transport failure; the last failure throws [PassportIOException]. */
class RetryingOkHttpUseCase(private val okHttpClient: OkHttpClient, private val attempts: Int = 3) {

    suspend fun execute(request: Request): Response = withContext(Dispatchers.IO) {
        var failure: IOException? = null
        repeat(attempts) {
            try {
                return@withContext okHttpClient.newCall(request).execute()
            } catch (e: IOException) {
                failure = e
            }
        }
        throw PassportIOException(failure)
    }
}
