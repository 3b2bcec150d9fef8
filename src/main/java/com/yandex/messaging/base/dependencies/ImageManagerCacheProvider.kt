/*
 * Holds one SharedBitmapLruCache made by the given factory, a new cache by default, with creation
 * deferred through LazyDelegate.
 */
package com.yandex.messaging.base.dependencies

import delegates.LazyDelegate
import images.SharedBitmapLruCache

class ImageManagerCacheProvider(
    private val bitmapCacheProvider: () -> SharedBitmapLruCache = { SharedBitmapLruCache() },
) {
    val bitmapCache: SharedBitmapLruCache by LazyDelegate {
        bitmapCacheProvider()
    }
}
