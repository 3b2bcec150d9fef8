/*
 * Zero-argument function that returns the voice reply slot view found inside the reply stub of the
 * given MessageReplyHelper.
 */
package com.yandex.messaging.internal.view.timeline

import com.yandex.bricks.BrickSlotView
import kotlin.jvm.internal.Lambda
import ru.yandex.mobile.gasstations.R

private class ReplyVoiceSlotLookup(
    private val helper: MessageReplyHelper,
) : Lambda<BrickSlotView>(0), () -> BrickSlotView {

    /**
     * The slot is looked up again on every call.
     */
    override fun invoke(): BrickSlotView =
        helper.replyViewStub.view.findViewById(R.id.reply_voice_slot)
}
