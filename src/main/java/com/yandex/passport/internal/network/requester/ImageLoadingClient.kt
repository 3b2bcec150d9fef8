package com.yandex.passport.internal.network.requester

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.Callable

/** Downloads account avatars. */
class ImageLoadingClient(private val okHttpClient: OkHttpClient) {

    /** The work of fetching and decoding the picture at [url]; it throws where either fails. */
    fun loadImage(url: String): Callable<Bitmap> = Callable {
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val bytes = response.body!!.bytes()
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: throw IOException("not an image: $url")
        }
    }
}
