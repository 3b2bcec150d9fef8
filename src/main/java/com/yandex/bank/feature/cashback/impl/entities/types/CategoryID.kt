/*
 * Wraps a category's string id in a distinct Parcelable type to prevent mix-ups.
 */
package com.yandex.bank.feature.cashback.impl.entities.types

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
@JvmInline
internal value class CategoryID(val id: String) : Parcelable
