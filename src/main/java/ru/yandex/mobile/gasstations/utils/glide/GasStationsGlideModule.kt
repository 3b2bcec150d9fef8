/*
 * Sets up Glide's disk cache when the app starts. If external storage is mounted, the cache goes
 * to the external-preferred location at Glide's default size. Otherwise it goes to the app's
 * internal cache directory, capped at 50 MiB.
 */
package ru.yandex.mobile.gasstations.utils.glide

import android.content.Context
import android.os.Environment
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule

class GasStationsGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Prefer external storage for the disk cache when it is mounted
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            builder.setDiskCache(ExternalPreferredCacheDiskCacheFactory(context))
        } else {
            // 50 * 1024 * 1024 = 52,428,800 bytes, which fits in an Int before it is widened to
            // Long.
            val cacheSize: Long = (50 * 1024 * 1024).toLong()
            builder.setDiskCache(InternalCacheDiskCacheFactory(context, "image_manager_disk_cache", cacheSize))
        }
    }
}
