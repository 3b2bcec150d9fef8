/*
 * Carries the SDK entry event source and the home view id, and can turn itself into bytes with
 * Java object serialization.
 */
package com.yandex.plus.home.api

import com.yandex.plus.home.common.data.PlusSdkRequiredData
import java.io.ByteArrayOutputStream
import java.io.ObjectOutputStream

internal data class PlusRequiredData(
    val enterSdkEventSource: String,
    val plusHomeViewId: Int
) : PlusSdkRequiredData {

    fun serialize(): ByteArray {
        val bos = ByteArrayOutputStream()
        ObjectOutputStream(bos).use { out ->
            out.writeObject(this)
            // Flushing before the buffer is read keeps buffered bytes from being left out; use
            // closes the stream afterwards.
            out.flush()
            return bos.toByteArray()
        }
    }
}
