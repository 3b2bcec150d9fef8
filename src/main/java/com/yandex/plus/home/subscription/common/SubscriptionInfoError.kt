package com.yandex.plus.home.subscription.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/** Why the products of a subscription configuration could not be had. */
@Serializable
@Parcelize
data class SubscriptionInfoError(val message: String?) : Parcelable
