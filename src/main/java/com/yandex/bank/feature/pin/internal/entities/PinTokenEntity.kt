/*
 * Parcelable data class that holds a token string together with its uid.
 */
package com.yandex.bank.feature.pin.internal.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class PinTokenEntity(
    val token: String,
    val tokenUid: String,
) : Parcelable
