/*
 * Turns each payment, error and success state into a screen command run through
 * PaymentResultRouter. A command issued while the activity is unbound waits and runs once it binds
 * again. Most screens are fragments that get their state as a bundle argument under a key. Card
 * choice and upsale payment have no screen of their own and show a plain fragment inflated from
 * the checkout loading layout. The success screen gets no arguments.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.TarifficatorPaymentState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.error.TarifficatorErrorState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.internal.navigation.PaymentResultRouter
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.success.SuccessFragment
import com.yandex.plus.pay.ui.internal.feature.confirmation.TarifficatorConfirmationFragment
import com.yandex.plus.pay.ui.internal.feature.contacts.CollectContactsFragment
import com.yandex.plus.pay.ui.internal.feature.error.TarifficatorErrorFragment
import com.yandex.plus.pay.ui.internal.feature.family.FamilyInviteFragment
import com.yandex.plus.pay.ui.internal.feature.linkaccount.LinkPartnerAccountFragment
import com.yandex.plus.pay.ui.internal.feature.loading.TarifficatorLoadingFragment
import com.yandex.plus.pay.ui.internal.feature.upsale.TarifficatorUpsaleFragment
import router.PaymentRouter
import ru.yandex.mobile.gasstations.R

/**
 * The payment screen's screens: the loading screen while the payment runs, a progress screen while
 * the card choice runs, the bank's 3-DS page that a card payment waits on, then the error screen of a failed payment, or the upsale (a progress screen while
 * its payment runs), the family invite page, the contacts page, the partner-account screen and the success screen of a paid offer.
 */
internal class TarifficatorPaymentRouterImpl(
    private val router: PaymentResultRouter,
) : PaymentRouter {
    /**
     * bundleOf accepts the state only as a type a Bundle can hold, such as Parcelable; any other
     * type throws at run time.
     */
    override fun showLoading(state: TarifficatorPaymentState.Loading) = router.execute {
        it.show(TarifficatorLoadingFragment().apply { arguments = bundleOf(TarifficatorLoadingFragment.LOADING_ARGS_KEY to state) })
    }
    /**
     * The state is ignored; only the shared progress screen is shown.
     */
    override fun showSelectCard(state: TarifficatorPaymentState.SelectCard) = showProgress()
    /**
     * The confirmation fragment receives the whole state, including the page the payment waits on.
     */
    override fun showPaymentConfirmation(state: TarifficatorPaymentState.PaymentConfirmation) = router.execute {
        it.show(TarifficatorConfirmationFragment().apply { arguments = bundleOf(TarifficatorConfirmationFragment.CONFIRMATION_ARGS_KEY to state) })
    }
    /**
     * The key is the literal "ERROR_ARGS_KEY", not a fragment constant, so whatever reads it has
     * to use the same text.
     */
    override fun showError(state: TarifficatorErrorState.Error) =
        router.execute { it.show(TarifficatorErrorFragment().apply { arguments = bundleOf("ERROR_ARGS_KEY" to state) }) }
    /**
     * The state is dropped; SuccessFragment is shown with no arguments.
     */
    override fun showSuccess(state: TarifficatorSuccessState.Success) = router.execute { it.show(SuccessFragment()) }
    /**
     * The key is the literal "UPSALE_ARGS_KEY", so the reading side has to use the same text.
     */
    override fun showUpsaleSuggestion(state: TarifficatorSuccessState.UpsaleSuggestion) =
        router.execute { it.show(TarifficatorUpsaleFragment().apply { arguments = bundleOf("UPSALE_ARGS_KEY" to state) }) }
    /**
     * While the upsale's payment runs, only the shared progress screen is shown.
     */
    override fun showUpsalePayment(state: TarifficatorSuccessState.UpsalePayment) = showProgress()
    /**
     * The family invite and partner-account screens below follow the same pattern, each under its
     * fragment's own key constant.
     */
    override fun showCollectContacts(state: TarifficatorSuccessState.CollectContacts) = router.execute {
        it.show(CollectContactsFragment().apply { arguments = bundleOf(CollectContactsFragment.COLLECT_CONTACTS_ARGS_KEY to state) })
    }
    override fun showFamilyInvite(state: TarifficatorSuccessState.FamilyInvite) = router.execute {
        it.show(FamilyInviteFragment().apply { arguments = bundleOf(FamilyInviteFragment.FAMILY_INVITE_ARGS_KEY to state) })
    }
    override fun showLinkPartnerAccount(state: TarifficatorSuccessState.LinkPartnerAccount) = router.execute {
        it.show(LinkPartnerAccountFragment().apply { arguments = bundleOf(LinkPartnerAccountFragment.KEY_LINK_PARTNER_ACCOUNT_STATE to state) })
    }

    /**
     * Each call creates a new fragment, and show replaces the container's current one, so the
     * previous screen is removed.
     */
    private fun showProgress() = router.execute { it.show(Fragment(R.layout.pay_sdk_fragment_tarifficator_checkout_loading)) }
}
