package com.yandex.plus.home.subscription.product

import com.yandex.plus.core.data.subscription.SubscriptionConfiguration
import com.yandex.plus.core.data.subscription.SubscriptionConfiguration.Subscription
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.home.subscription.common.SubscriptionInfoError
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter
import com.yandex.plus.pay.adapter.api.PlusPaySdkAdapter.ProductOffer.VendorType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * The subscription offers of the home page and its stories: the configuration each last got (every new listener gets
 * the last one) and the products of a target, read from the pay SDK.
 */
class SubscriptionInfoHolder(private val payAdapter: PlusPaySdkAdapter, homeTarget: String) {

    /** What the home page offers: its configuration, the target of its offers and the one product it names, if any. */
    data class WebSubscriptionInfo(
        val subscriptionConfiguration: SubscriptionConfiguration?,
        val subscriptionId: String?,
        val plusSdkProductId: String?,
    )

    private val webConfigurations = MutableSharedFlow<WebSubscriptionInfo?>(replay = 1)
    val webConfigurationFlow: SharedFlow<WebSubscriptionInfo?> = webConfigurations

    private val storySubscriptions = MutableSharedFlow<SubscriptionInfo.StoriesSubscriptionInfo>(replay = 1)
    val storySubscriptionFlow: SharedFlow<SubscriptionInfo.StoriesSubscriptionInfo> = storySubscriptions

    val homeRepository = HomeSubscriptionRepository(homeTarget)

    /** Reads the home target's offers again and hands their configuration to [webConfigurationFlow]. */
    inner class HomeSubscriptionRepository(val target: String) {
        suspend fun updateHomeSubscriptions(message: String?, place: String?, trace: PaymentTrace) {
            webConfigurations.emit(WebSubscriptionInfo(configuration(target, trace), target, null))
        }
    }

    /** A story offers the home target's products under its own id. */
    suspend fun updateStorySubscriptions(storyId: String?, message: String?, place: String?, trace: PaymentTrace) {
        storyId ?: return
        val target = homeRepository.target
        val config = configuration(target, trace)
        val (products, error) = getSubscriptionInfo(config, target, null, storyId, trace)
        storySubscriptions.emit(SubscriptionInfo.StoriesSubscriptionInfo(config, products, error, storyId))
    }

    /**
     * The configuration the target's first buyable option asks for: the native button and widget, paid the way the
     * option is sold (by card or through Google Play); null when the target has none.
     */
    private suspend fun configuration(target: String, trace: PaymentTrace): SubscriptionConfiguration? {
        val first = getSubscriptionInfo(null, target, null, null, trace).first.firstOrNull() ?: return null
        val method = if (first is SubscriptionProduct.InApp) Subscription.PaymentMethod.IN_APP else Subscription.PaymentMethod.NATIVE
        return SubscriptionConfiguration(Subscription(Subscription.WidgetType.NATIVE, Subscription.ButtonType.NATIVE, method))
    }

    /**
     * The options of [subscriptionId]'s offers that this device can buy (a card option natively, a Google Play one in
     * the app), in the pay SDK's order, only the one with [plusSdkProductId] when it is given; with the error when
     * the offers cannot be had.
     */
    suspend fun getSubscriptionInfo(
        config: SubscriptionConfiguration?,
        subscriptionId: String?,
        plusSdkProductId: String?,
        storyId: String?,
        trace: PaymentTrace,
    ): Pair<List<SubscriptionProduct>, SubscriptionInfoError?> {
        subscriptionId ?: return emptyList<SubscriptionProduct>() to null
        val method = config?.subscription?.paymentMethod ?: Subscription.PaymentMethod.UNKNOWN
        val offers = try {
            payAdapter.getProductOffers(subscriptionId, trace).offers
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            trace.addOperation(SubscriptionOffersOperation.GetOffersError(subscriptionId, method, e))
            return emptyList<SubscriptionProduct>() to SubscriptionInfoError(e.message)
        }
        val products = offers.flatMap { offer ->
            offer.purchaseOptions.mapNotNull { option ->
                when (option.getVendorType()) {
                    VendorType.GOOGLE_PLAY -> SubscriptionProduct.InApp(offer, option, false)
                    VendorType.YANDEX -> SubscriptionProduct.Native(offer, option, false)
                    else -> null
                }
            }
        }.filter { plusSdkProductId == null || it.productId == plusSdkProductId }
        trace.addOperation(SubscriptionOffersOperation.MapProducts(offers, products))
        return products to null
    }
}
