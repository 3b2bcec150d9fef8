package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.squareup.moshi.Moshi

/** The buckets of a get_bucket or set_bucket answer, by name. */
class BucketsData(@Json(name = "buckets") val buckets: Map<String, Any?>) {

    /** The bucket of this class, read from the answer, or null when the answer has none. */
    fun <T : Bucket> findBucket(clazz: Class<T>): T? {
        val name = clazz.getDeclaredConstructor().newInstance().getBucketName()
        val value = buckets[name] ?: return null
        return moshi.adapter(clazz).fromJsonValue(value)
    }

    private companion object {
        val moshi: Moshi = FieldJsonNamesAdapterFactory.messengerMoshi()
    }
}
