package ru.yandex.mobile.gasstations.utils.glide

import android.content.Context
import android.os.Environment
import com.bumptech.glide.d_2
import f7.a_2
import u6.g_2
import u6.h_2

class GasStationsGlideModule : a_2() {
    override fun a(context: Context, builder: d_2) {
        // Prefer external storage for the disk cache when it is mounted
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            builder.i = g_2(context)
        } else {
            // 50 * 1024 * 1024 = 52,428,800 bytes (50 MiB), computed as Int and then widened; this
            // fits within Int range.
            val cacheSize: Long = (50 * 1024 * 1024).toLong()
            builder.i = h_2(context, "image_manager_disk_cache", cacheSize)
        }
    }
}
