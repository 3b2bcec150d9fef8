/*
 * Describes the steps that can follow a paid composite offer as one sealed state. Idle holds
 * nothing. Every other step carries the payment type and params, and Success, LinkPartnerAccount
 * and Finished add offer details or a reason. UpsaleSuggestion, CollectContacts, FamilyInvite and
 * LinkPartnerAccount are Parcelable and can go into screen arguments; Success, UpsalePayment and
 * Finished cannot.
 */
package com.yandex.plus.pay.ui.core.api.feature.payment.composite.success

import android.os.Parcelable
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.data.common.PlusThemedImage
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeUpsale
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

/** The screens after a paid offer: upsales, family, contacts, partner account, success; then the end. */
internal sealed interface TarifficatorSuccessState {
    /**
     * The state before any post-payment step; TarifficatorPaymentState.Success turns it into a
     * null type and null params.
     */
    object Idle : TarifficatorSuccessState
    /** The paid offer's success screen, with the [details] the checkout showed. */
    data class Success(val type: PlusPayPaymentType, val params: TarifficatorPaymentParams, val details: PlusPayCompositeOfferDetails) :
        TarifficatorSuccessState
    /**
     * Parcelable, unlike UpsalePayment, which holds the same three values; only the suggestion can
     * be written to a Parcel.
     */
    @Parcelize
    data class UpsaleSuggestion(val paymentType: PlusPayPaymentType, val paymentParams: TarifficatorPaymentParams, val upsale: PlusPayCompositeUpsale) :
        TarifficatorSuccessState, Parcelable
    /**
     * Has the same fields as UpsaleSuggestion but is a separate type, so matching code can tell
     * the two steps apart.
     */
    data class UpsalePayment(val paymentType: PlusPayPaymentType, val paymentParams: TarifficatorPaymentParams, val upsale: PlusPayCompositeUpsale) :
        TarifficatorSuccessState
    /** The contacts page at [url], whose skip button reads [skipText]. */
    @Parcelize
    data class CollectContacts(val paymentParams: TarifficatorPaymentParams, val paymentType: PlusPayPaymentType, val url: String, val skipText: String?) :
        TarifficatorSuccessState, Parcelable
    /** The family-invite page at [url], whose skip button reads [skipText]. */
    @Parcelize
    data class FamilyInvite(val paymentParams: TarifficatorPaymentParams, val paymentType: PlusPayPaymentType, val url: String, val skipText: String?) :
        TarifficatorSuccessState, Parcelable
    /**
     * Carries everything the partner-account step shows: the offer details, the page URL, the
     * title texts, and the texts and colors of both buttons.
     */
    @Parcelize
    data class LinkPartnerAccount(
        val paymentParams: TarifficatorPaymentParams,
        val paymentType: PlusPayPaymentType,
        val offerDetails: PlusPayCompositeOfferDetails,
        val linkPartnerAccountUrl: String,
        val screenParams: ScreenParams,
        val linkAccountsButtonParams: LinkAccountsButtonParams,
        val skipButtonParams: SkipButtonParams,
    ) : TarifficatorSuccessState, Parcelable {
        @Parcelize
        data class ScreenParams(val title: String, val subtitle: String) : Parcelable
        @Parcelize
        data class LinkAccountsButtonParams(
            val text: String,
            val textColor: @RawValue PlusThemedColor<PlusColor>,
            val backgroundColor: @RawValue PlusThemedColor<PlusColor>,
            val iconUrl: PlusThemedImage,
        ) : Parcelable
        @Parcelize
        data class SkipButtonParams(val text: String) : Parcelable
    }
    /**
     * The end of the post-payment steps; reason is nullable, so a finish can carry no error
     * reason.
     */
    data class Finished(val type: PlusPayPaymentType, val params: TarifficatorPaymentParams, val reason: PlusPaymentFlowErrorReason?) :
        TarifficatorSuccessState
}
