package com.yandex.messaging.internal

import android.os.Parcelable
import com.yandex.messaging.internal.authorized.Cancellable
import kotlinx.parcelize.Parcelize

/** A message as this device knows it: by its timestamp in its chat, and, while it waits to be sent, the id this client gave it. */
@Parcelize
data class LocalMessageRef(val timestamp: Long, val localMessageId: String?) : Parcelable {
    /** The id this client gave the message: its payload id. */
    val messageId: String? get() = localMessageId

    fun check(check: Cancellable.SkipDeleteCheck) = check.test(this)

    fun extract(extractor: Cancellable.PayloadIdExtractor) = extractor.extract(this)

    companion object {
        /** A message not yet placed by the server, known by its payload id. */
        @JvmStatic
        fun fromPayloadId(payloadId: String) = LocalMessageRef(-1, payloadId)
    }
}
