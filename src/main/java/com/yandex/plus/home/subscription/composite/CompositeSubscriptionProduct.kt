/*
 * Wraps one composite offer from the payment adapter so it can be serialized and passed in Android
 * parcels.
 */
package com.yandex.plus.home.subscription.composite

import android.os.Parcelable
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class CompositeSubscriptionProduct(
    val offer: PlusPaySdkAdapter.CompositeOffer
) : Parcelable
