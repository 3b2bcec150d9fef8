/*
 * Models subscription data as two serializable, parcelable variants that each carry an optional
 * configuration, a product list and an optional error; the stories variant also carries a story
 * id.
 */
package com.yandex.plus.home.subscription.product

import android.os.Parcel
import android.os.Parcelable
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration
import com.yandex.plus.home.subscription.common.SubscriptionInfoError
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import subscriptionconfig.SubscriptionConfigHolder

/**
 * Because the interface is sealed, a when over it is exhaustive with just its two nested classes.
 */
sealed interface SubscriptionInfo : SubscriptionConfigHolder, Parcelable {

    val products: List<SubscriptionProduct>
    val error: SubscriptionInfoError?

    @Serializable
    @Parcelize
    data class HomeSubscriptionInfo(
        override val config: SubscriptionConfiguration?,
        override val products: List<SubscriptionProduct>,
        override val error: SubscriptionInfoError?,
    ) : SubscriptionInfo

    /**
     * Unlike the home variant, this one requires a non-null storyId.
     */
    @Serializable
    @Parcelize
    data class StoriesSubscriptionInfo(
        override val config: SubscriptionConfiguration?,
        override val products: List<SubscriptionProduct>,
        override val error: SubscriptionInfoError?,
        val storyId: String
    ) : SubscriptionInfo
}
