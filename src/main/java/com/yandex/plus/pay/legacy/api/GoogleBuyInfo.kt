/*
 * Parcelable pairing of a product id with its product type, so it can be passed between Android
 * components.
 */
package com.yandex.plus.pay.legacy.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
internal data class GoogleBuyInfo(
    val productId: String,
    val productType: ProductType
) : Parcelable
