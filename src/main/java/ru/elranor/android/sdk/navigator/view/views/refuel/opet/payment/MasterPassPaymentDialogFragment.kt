/*
 * Shows a bottom sheet that pays for the order passed in its arguments with a card chosen in an
 * embedded wallet view. The order builder is read once from the arguments, and the wallet view's
 * callbacks set or clear its payment while enabling or disabling the pay button. The pay button
 * starts out disabled. Once a payment is set, tapping it calls back() on the payment router and
 * then opens the order with the same builder.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.opet.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialogs.BaseBottomDialogFragment
import clicks.throttleFirstClick
import format.formatWithCurrency
import kotlinx.android.synthetic.main.tanker_dialog_master_pass_payment.tankerPayBtn
import kotlinx.android.synthetic.main.tanker_dialog_master_pass_payment.walletContainer
import args.OrderBuilderArgs
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.masterpass.wallet.MasterPassWalletView
import paymentrouting.Router as PaymentRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R
import metrics.Dimens

internal class MasterPassPaymentDialogFragment :
    BaseBottomDialogFragment() {

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog =
        super.createBottomDialog(savedInstanceState).apply {
            // The height of 560 is scaled by screen density, so a density of 2.75 gives 1540
            // pixels.
            setSheetHeight((560 * Dimens.density).toInt())
        }

    private lateinit var walletView: MasterPassWalletView

    /**
     * The arguments are read on first use rather than at construction. A missing order builder
     * throws at that point.
     */
    private val orderBuilderLazy = lazy {
        OrderBuilderArgs.readOrderBuilder(requireArguments())!!
    }

    private val orderBuilder: OrderBuilder
        get() = orderBuilderLazy.value

    /**
     * The hosting activity must be a BaseRouterProvider whose router is the payment Router, or the
     * cast throws.
     */
    private val routerLazy = lazy {
        (requireActivity() as BaseRouterProvider).router as PaymentRouter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.tanker_dialog_master_pass_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An order that no phone screen was handed pays with the MasterPass account's phone last used.
        orderBuilder.masterPassUserPhone = orderBuilder.masterPassUserPhone.ifEmpty { MasterPassComponent.get(requireContext()).storage.phoneNumbers.firstOrNull().orEmpty() }
        walletView = MasterPassWalletView.create(
            context = requireContext(),
            userPhone = orderBuilder.masterPassUserPhone,
            menuEnabled = false,
            backClickEnabled = false
        ).apply {
            // A selected card becomes the order's Payment, carrying the card's unique id and name.
            onPaymentSelected = {
                orderBuilder.payment = Payment().apply {
                    id = it.uniqueId
                    name = it.name
                }
                setPayEnabled(true)
            }
            // Clears any earlier selection, so a payment is not kept once the offers fail to load.
            onOffersLoadFailure = {
                orderBuilder.payment = null
                setPayEnabled(false)
            }
        }
        walletContainer.addView(walletView)
        tankerPayBtn.apply {
            throttleFirstClick {
                // A tap with no payment set does nothing, and repeated taps are throttled.
                orderBuilder.payment?.let {
                    routerLazy.value.back()
                    routerLazy.value.openOrder(orderBuilder)
                }
            }
            // With no offer, both the total text and the sum are null.
            totalSumText = orderBuilder.offer?.sumTotalText
            sum = orderBuilder.offer?.sum?.formatWithCurrency(orderBuilder.currencySymbol)
        }
        setPayEnabled(false)
    }

    companion object

    /**
     * Sets both enabled and clickable, so the button's state and its taps change together.
     */
    internal fun setPayEnabled(enabled: Boolean) {
        tankerPayBtn.isEnabled = enabled
        tankerPayBtn.isClickable = enabled
    }
}
