package com.yandex.messaging.audio

import android.net.Uri

/**
 * Default listener before any subscription. It ignores every uri change.
 */
internal object AudioTrackImplOnUriChanged1 : (Uri?) -> Unit {
    override fun invoke(value: Uri?) {
    }
}
