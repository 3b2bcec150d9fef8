package com.yandex.passport.internal.ui.webview.webcases

import android.os.Bundle
import com.yandex.passport.internal.entities.Uid

/** The web pages the SDK opens in its own web view. */
internal enum class WebCaseType {
    /** The password change of an account, in the web session of a track signed in as it. */
    CHANGE_PASSWORD,
}

internal object WebCaseFactory {
    const val KEY_TRACK = "track-id"

    /** The parameters of a password change of [uid] on [track]. */
    fun create(uid: Uid, track: String): Bundle = uid.toBundle().apply { putString(KEY_TRACK, track) }
}
