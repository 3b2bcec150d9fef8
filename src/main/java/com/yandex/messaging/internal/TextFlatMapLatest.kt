/*
 * Formats one author name into preview text for a chat and returns the flow from the spannable
 * message observable for that text. Either the message text alone is shown in the message color,
 * or it is prefixed by the author name and a colon in the author color.
 */
package com.yandex.messaging.internal

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.yandex.messaging.internal.ChatInfo
import kotlinx.coroutines.flow.Flow

internal class TextFlatMapLatest(
    private val useCase: GetLastMessagePreviewUseCase,
    private val chat: ChatInfo,
    private val messageText: String,
) : suspend (String) -> Flow<CharSequence> {
    override suspend fun invoke(authorName: String): Flow<CharSequence> {
        // Private chats and channels show only the message text, unless the author is the fallback one.
        val builder: CharSequence = (chat.isPrivate || chat.isChannel).takeIf { it }?.takeIf {
            authorName != useCase.authorFallback
        }?.let {
            SpannableStringBuilder()
                    .append(messageText)
                    .apply {
                        setSpan(
                            ForegroundColorSpan(useCase.messageColor),
                            0,
                            length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                    }
        } ?: SpannableStringBuilder()
                .append(authorName)
                .append(":")
                .apply {
                    // The author color covers only the name and the colon; the space appended next
                    // stays uncolored. For author "Ann" and text "hi", "Ann:" spans 0 to 4 and
                    // "hi" spans 5 to 7.
                    setSpan(
                        ForegroundColorSpan(useCase.authorColor),
                        0,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                .append(" ")
                .apply {
                    // Recording the length before appending makes the message color start exactly
                    // where the text begins, after the space.
                    val prevLength = length
                    append(messageText)
                    setSpan(
                        ForegroundColorSpan(useCase.messageColor),
                        prevLength,
                        length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
        // The result is copied into a new SpannableStringBuilder before observing, so the observer
        // gets its own builder, not the one built here.
        return useCase.spannableMessageObservable.observe(
            SpannableStringBuilder(builder),
            SpannableMessageObservable.defaultSpanCreator,
        )
    }
}
