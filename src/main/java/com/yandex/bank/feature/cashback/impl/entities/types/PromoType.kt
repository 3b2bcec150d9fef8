/*
 * Wraps a promo type string in a distinct Parcelable type to prevent mix-ups.
 */
package com.yandex.bank.feature.cashback.impl.entities.types

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
internal value class PromoType(val type: String) : Parcelable
