package com.yandex.messaging.internal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A message on the server: its chat and its timestamp there. */
@Parcelize
data class ServerMessageRef(val chatId: String, val timestamp: Long) : Parcelable
