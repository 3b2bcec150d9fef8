/*
 * Reacts to input text changes by toggling the clear button and publishing the search query to the
 * owner's queryState.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.ui

import android.widget.TextView
import androidx.core.view.isVisible
import kotlin.jvm.functions.Function2
import mediabrowserviews.MediaBrowserBrickBinding

internal class SetUpViewsTextHandler(
    private val binding: MediaBrowserBrickBinding,
    private val owner: MediaBrowserBrick
) : Function2<TextView, CharSequence?, Unit> {
    override fun invoke(textView: TextView, s: CharSequence?) {
        binding.clearButton.isVisible = !s.isNullOrBlank()
        // Null or blank text publishes null. Other text is published trimmed, so "  cat " becomes
        // "cat".
        owner.queryState.textFlow.value = if (s.isNullOrBlank()) {
            null
        } else {
            s.trim().toString()
        }
    }
}
