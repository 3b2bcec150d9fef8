/*
 * Encodes a Uid-to-Long map as a JSON string with the shared jsonFormat and returns its UTF-8
 * bytes, which BytesToMapSerializer reads back.
 */
package com.yandex.passport.internal.upgrader

import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.jsonFormat
import kotlinx.serialization.encodeToString

internal object MapToBytesSerializer : (Map<Uid, Long>) -> ByteArray {
    override fun invoke(map: Map<Uid, Long>): ByteArray {
        return jsonFormat.encodeToString<Map<Uid, Long>>(map).toByteArray()
    }
}
