package messenger

import androidx.emoji2.text.EmojiCompat
import com.yandex.messaging.Analytics

/** Reports whether the host's emoji set could be loaded. */
class EmojiInitCallback(private val analytics: Analytics) : EmojiCompat.InitCallback() {
    override fun onInitialized() = analytics.reportEvent("emoji_compat_initialized")

    override fun onFailed(throwable: Throwable?) =
        analytics.reportEvent("emoji_compat_failed", "error", throwable?.toString().orEmpty())
}
