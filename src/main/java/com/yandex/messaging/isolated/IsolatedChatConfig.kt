package com.yandex.messaging.isolated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** How the host embeds a chat screen; the host gives no settings of its own yet. */
@Parcelize
class IsolatedChatConfig : Parcelable
