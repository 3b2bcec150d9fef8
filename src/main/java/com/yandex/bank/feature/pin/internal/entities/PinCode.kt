/*
 * Wraps a PIN string in a parcelable value class, keeping it distinct from plain strings.
 */
package com.yandex.bank.feature.pin.internal.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
internal value class PinCode(val code: String) : Parcelable {
    override fun toString(): String = "PinCode(code=$code)"
}
