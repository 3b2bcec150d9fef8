package com.yandex.messaging.internal

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A message as this device knows it: by its timestamp in its chat, and the id its author's client gave it. */
@Parcelize
data class LocalMessageRef(val timestamp: Long, val messageId: String?) : Parcelable
