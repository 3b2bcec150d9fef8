package com.yandex.passport.common.network

import com.yandex.passport.api.exception.PassportIOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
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
