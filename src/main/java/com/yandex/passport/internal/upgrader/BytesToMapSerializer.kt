/*
 * Decodes UTF-8 bytes as a JSON object into a Uid-to-Long map with the shared jsonFormat,
 * reversing MapToBytesSerializer.
 */
package com.yandex.passport.internal.upgrader

import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.backend.jsonFormat
import kotlinx.serialization.decodeFromString

internal object BytesToMapSerializer : (ByteArray) -> Map<Uid, Long> {
    override fun invoke(bytes: ByteArray): Map<Uid, Long> {
        return jsonFormat.decodeFromString<Map<Uid, Long>>(String(bytes))
    }
}
