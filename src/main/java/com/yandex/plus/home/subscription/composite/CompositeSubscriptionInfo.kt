/*
 * Parcelable, serializable subscription state for two places, Home and Stories. Each case carries
 * the same optional configuration, product list and optional error; Stories also holds a storyId.
 */
package com.yandex.plus.home.subscription.composite

import android.os.Parcelable

import com.yandex.plus.core.data.subscription.SubscriptionConfiguration
import com.yandex.plus.home.subscription.common.SubscriptionInfoError

import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

import subscriptionconfig.SubscriptionConfigHolder

sealed interface CompositeSubscriptionInfo : SubscriptionConfigHolder, Parcelable {
    /**
     * May hold products even when error is set; nothing here ties the two together.
     */
    val products: List<CompositeSubscriptionProduct>
    /**
     * Null when no error is recorded for this info.
     */
    val error: SubscriptionInfoError?

    @Serializable
    @Parcelize
    data class Home(
        override val config: SubscriptionConfiguration?,
        override val products: List<CompositeSubscriptionProduct>,
        override val error: SubscriptionInfoError?,
    ) : CompositeSubscriptionInfo

    /**
     * Differs from Home only by storyId, which also takes part in the data class's equality.
     */
    @Serializable
    @Parcelize
    data class Stories(
        override val config: SubscriptionConfiguration?,
        override val products: List<CompositeSubscriptionProduct>,
        override val error: SubscriptionInfoError?,
        val storyId: String,
    ) : CompositeSubscriptionInfo
}
