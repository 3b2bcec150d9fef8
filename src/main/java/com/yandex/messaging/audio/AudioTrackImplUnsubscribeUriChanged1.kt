package com.yandex.messaging.audio

import android.net.Uri

/**
 * Installed on unsubscribe so that later uri changes are dropped.
 */
internal object AudioTrackImplUnsubscribeUriChanged1 : (Uri?) -> Unit {
    override fun invoke(value: Uri?) {
    }
}
