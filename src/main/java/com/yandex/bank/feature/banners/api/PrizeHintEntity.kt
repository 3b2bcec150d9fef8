/*
 * A prize hint's id and text, parcelable for bundles.
 */
package com.yandex.bank.feature.banners.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class PrizeHintEntity(val id: String, val text: String) : Parcelable
