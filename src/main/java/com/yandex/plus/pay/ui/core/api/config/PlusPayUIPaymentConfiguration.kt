package com.yandex.plus.pay.ui.core.api.config

import android.os.Parcelable
import com.yandex.plus.pay.api.model.SyncType
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import kotlinx.parcelize.Parcelize

/**
 * Configuration for building PlusPayUI.
 *
 * @param screensToSkip denotes which screens should be skipped in intermediate step of payment flow.
 * @param upsalesEnabled enables showing upsales screen in payment flow.
 * @param familyInviteEnabled enables showing family invite screen in payment flow.
 * @param collectContactsEnabled enables showing collect contact screen in payment flow.
 * @param linkPartnerAccountEnabled enables showing link partner account screen in payment flow.
 * @param preferredPaymentFlow describes which payment flow is preferred for this PlusPayUI instance.
 * @param paymentMethodId identifier of the payment method to use, if any.
 */
@Parcelize
public data class PlusPayUIPaymentConfiguration(
    val screensToSkip: Set<ScreenToSkip>,
    val upsalesEnabled: Boolean,
    val familyInviteEnabled: Boolean,
    val collectContactsEnabled: Boolean,
    val linkPartnerAccountEnabled: Boolean,
    val paymentMethodId: String?,
    val preferredPaymentFlow: PlusPreferredPaymentFlow,
) : Parcelable {

    /**
     * Mutable holder that create reads once; every feature flag starts true, so callers only set
     * the features they want to turn off.
     */
    public class Builder {
        /**
         * Starts empty, so no screen is skipped unless the caller adds it.
         */
        public val screensToSkip: MutableSet<ScreenToSkip> = mutableSetOf()

        init {
            // The returned sync types are not kept.
            SyncType.all()
        }

        public var upsalesEnabled: Boolean = true
        public var familyInviteEnabled: Boolean = true
        public var collectContactsEnabled: Boolean = true
        public var linkPartnerAccountEnabled: Boolean = true
        /**
         * DEFAULT means no preference; set SILENT to ask for the silent flow.
         */
        public var preferredPaymentFlow: PlusPreferredPaymentFlow = PlusPreferredPaymentFlow.DEFAULT
    }

    public companion object {

        /**
         * Convenient method for building [PlusPayUIPaymentConfiguration].
         *
         * Example:
         * {{{
         * PlusPayUIPaymentConfiguration.create {
         *     upsalesEnabled = false
         * }
         * }}}
         */
        public fun create(builder: Builder.() -> Unit): PlusPayUIPaymentConfiguration {
            // The lambda runs on a fresh Builder, so each call starts from the defaults above.
            val paymentConfigurationBuilder = Builder().apply(builder)
            // paymentMethodId is always null here; a configuration with a payment method id can
            // only come from the constructor.
            return PlusPayUIPaymentConfiguration(
                screensToSkip = paymentConfigurationBuilder.screensToSkip,
                upsalesEnabled = paymentConfigurationBuilder.upsalesEnabled,
                familyInviteEnabled = paymentConfigurationBuilder.familyInviteEnabled,
                collectContactsEnabled = paymentConfigurationBuilder.collectContactsEnabled,
                linkPartnerAccountEnabled = paymentConfigurationBuilder.linkPartnerAccountEnabled,
                paymentMethodId = null,
                preferredPaymentFlow = paymentConfigurationBuilder.preferredPaymentFlow
            )
        }

        /**
         * Configuration with all builder defaults.
         */
        public fun default(): PlusPayUIPaymentConfiguration = create { }
    }
}
