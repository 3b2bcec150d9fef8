package converters

import android.net.Uri
import com.squareup.moshi.Moshi
import com.yandex.messaging.internal.entities.ForwardMessageRef
import com.yandex.messaging.internal.entities.MessageData
import com.yandex.messaging.internal.entities.message.CustomPayload
import com.yandex.messaging.internal.pending.OutgoingAttachment
import com.yandex.messaging.internal.storage.converter.MoshiConverter

/*
 * The type converters that the pending messages of the cache database need, handed to the
 * database when it is built.
 */

internal class UriConverter {
    fun toString(uri: Uri?): String? = uri?.toString()

    fun toUri(value: String?): Uri? = value?.let(Uri::parse)
}

internal class UriListConverter(moshi: Moshi) : MoshiConverter<Array<String>>(moshi, Array<String>::class.java)

internal class ExistingAttachmentsConverter(moshi: Moshi) :
    MoshiConverter<Array<OutgoingAttachment.ExistingAttachment>>(moshi, Array<OutgoingAttachment.ExistingAttachment>::class.java)

internal class MentionedGuidsConverter(moshi: Moshi) : MoshiConverter<Array<String>>(moshi, Array<String>::class.java)

internal class ForwardsConverter(moshi: Moshi) :
    MoshiConverter<Array<ForwardMessageRef>>(moshi, Array<ForwardMessageRef>::class.java)

/** The message itself and the host's payload beside it. */
internal class PayloadConverter(moshi: Moshi) {
    val messageData = MoshiConverter(moshi, MessageData::class.java)
    val customPayload = MoshiConverter(moshi, CustomPayload::class.java)
}
