/*
 * A custom view for a tip-payment screen. On its first bindState it builds a TipsViewModel from
 * the TipsScreenArguments serialized into its arguments bundle, then wires the pay and
 * payment-method clicks. onAttachedToWindow observes the view model's live data: recipient and
 * tip-amount lists go into two horizontal adapters, and loading, completion and payment views are
 * toggled. Both adapters come from createAdapter, whose holder callbacks call back into the view
 * model to choose a recipient, open the recipient screen or set an amount. Because viewModel is
 * lateinit, bindState must run before attachment or any adapter callback, or access throws.
 */
package ru.elranor.android.sdk.navigator.view.views.tips

import recycler.AddressListAdapter
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cards.setCardType
import items.AddRefuellerItem
import items.SelectedRefuellerItem as RecipientItem
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.tanker_view_tips.view.*
import clicks.onClick
import livedata.observeNonNull
import providers.ContextProvider
import contextutils.getDrawableCompat
import android.widget.Toast
import ru.elranor.android.sdk.navigator.data.local.SettingsPreferenceStorage
import ru.elranor.android.sdk.navigator.domain.payment.PaymentKitGoogleBinder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.AddRefuellerViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.SelectedRefuellerViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TipsRecipientSuggestViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.TipsViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.ValueInputDialogScreen
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.valueinput.ValueInputArguments
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.utils.extensions.getString
import ru.elranor.utils.extensions.setVisible
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screenstate.ScreenState

class TipsView(
    context: Context
) : BaseView(context) {

    private val inflater = LayoutInflater.from(context)

    /**
     * Created once in bindState and kept on later calls, so its state survives rebinding.
     */
    private lateinit var viewModel: TipsViewModel

    /**
     * Lazy, so the adapter is built on first use in bindState, after viewModel exists; its
     * callbacks capture this view.
     */
    private val tipsAdapter by lazy { createAdapter(this) }

    /**
     * Built from the same factory map as tipsAdapter but kept as its own instance, fed from
     * recipientItems.
     */
    private val refuellerAdapter by lazy { createAdapter(this) }

    private val tipsArguments by lazy {
        // Filled by create; a view built any other way fails here on first access.
        val bundle = arguments!!
        // From API 33 the typed getSerializable overload is used; older versions cast, so a wrong
        // type yields null and fails at the next `!!`.
        val serializable = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getSerializable("KEY_ARGUMENTS", TipsScreenArguments::class.java)
        } else {
            bundle.getSerializable("KEY_ARGUMENTS") as? TipsScreenArguments
        }
        serializable!!
    }

    /**
     * Tip items whose title equals this string open the custom-amount dialog instead of setting a
     * preset amount.
     */
    private val customTipTitle by lazy {
        getString(R.string.tanker_tips_value_custom)
    }

    /**
     * These views are visible only while tipsSelected is true.
     */
    private val additionalViews: List<View> by lazy {
        listOf<ViewGroup>(
            paymentItem,
            tipsRows,
            payBtn
        )
    }

    init {
        id = R.id.tanker_tips

        inflater.inflate(R.layout.tanker_view_tips, this, true)

        // Lets children draw outside this view's and its padding's bounds.
        clipChildren = false
        clipToPadding = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        viewModel.errorEvent.observeNonNull(this) {
            // The event is cleared before the toast so the same error is treated as consumed.
            viewModel.errorEvent.value = null
            Toast.makeText(context, R.string.tanker_tips_payment_error, Toast.LENGTH_SHORT).show()
        }

        viewModel.paymentChangeDisabled.observeNonNull(this) {
            // The arrow hides when changing the payment method is disabled, matching the guard on
            // paymentItem's click.
            paymentItem.setShowArrow(!it)
        }

        viewModel.paymentData.observeNonNull(this) { payment ->
            payment?.let {
                setCardType(paymentItem.getRightImageView(), it)
                paymentItem.setTitle(it.getDisplayName())
            }
        }

        viewModel.recipientItems.observeNonNull(this) {
            refuellerAdapter.submitList(it)
        }

        viewModel.tipsListItems.observeNonNull(this) {
            tipsAdapter.submitList(it)
        }

        viewModel.loading.observeNonNull(this) {
            // The blocking view covers the form while loading, and the pay button shows its own
            // loading state.
            blockTouchView.setVisible(it)
            payBtn.loading = it
        }

        viewModel.tipsSent.observeNonNull(this) {
            // Once tips are sent, the form is swapped for the completion container.
            tipsContainer.setVisible(!it)
            completedContainer.setVisible(it)
        }

        viewModel.tipsSelected.observeNonNull(this) { isSelected ->
            additionalViews.forEach { view ->
                view.setVisible(isSelected)
            }
        }
    }

    override fun bindState(state: ScreenState) {
        // Repeated bindState calls reuse the existing view model; router must already be set.
        if (::viewModel.isInitialized.not()) {
            viewModel = TipsViewModel(
                savedState,
                router!!,
                tipsArguments,
                PaymentKitGoogleBinder().apply {
                    // The payment binder holds this view's context only through a weak reference.
                    contextRef = WeakReference(this@TipsView.context)
                },
                ContextProvider(context.applicationContext),
                SettingsPreferenceStorage(context.applicationContext),
            )
        }

        // Runs on every bindState; setupRecycler guards against adding duplicate dividers.
        tipsRecipientRv.setupRecycler(refuellerAdapter)
        tipsSumsRv.setupRecycler(tipsAdapter)

        // Rows are set only when the list is non-null and non-empty.
        tipsArguments.tips.rows?.takeIf {
            it.isNotEmpty()
        }?.let {
            tipsRows.setModels(it)
        }

        tipsRows.onItemClick = { item ->
            item.url?.let {
                viewModel.router.navigateTo(WebBottomScreen(it))
            }
        }

        payBtn.onClick {
            with(viewModel) {
                val recipient = getTipsRecipient()
                // With a chosen recipient, payment goes to them. Without one, cupMode true pays
                // with a null recipient, and false or null opens the recipient screen instead.
                if (recipient != null) {
                    handlePayment(this, recipient)
                } else if (getTipsSettings().cupMode == true) {
                    handlePayment(this, null)
                } else {
                    openRecipientScreen()
                }
            }
        }

        paymentItem.onClick {
            // `!= true` lets a null value count as changes allowed.
            if (viewModel.paymentChangeDisabled.value != true) {
                viewModel.openPaymentMethodSelection()
            }
        }
    }

    override fun getViewModel(): BaseViewModel = viewModel

    private fun RecyclerView.setupRecycler(adapter: AddressListAdapter) {
        // No item animator, so submitted lists replace items without change animations.
        itemAnimator = null
        layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        isNestedScrollingEnabled = false
        this.adapter = adapter
        val divider = context.getDrawableCompat(R.drawable.tanker_divider_horizontal_16_dp)

        // Prevents a divider from stacking on each repeated bindState.
        if (itemDecorationCount == 0) {
            addItemDecoration(
                DividerItemDecoration(divider, null)
            )
        }
    }

    companion object {

        /**
         * Stores the arguments under the key that tipsArguments reads back.
         */
        internal fun create(context: Context, arguments: TipsScreenArguments): TipsView {
            return TipsView(context).also { view ->
                view.arguments = Bundle().apply {
                    putSerializable("KEY_ARGUMENTS", arguments)
                }
            }
        }

        // Keys are the adapter's view types.
        private fun createAdapter(view: TipsView) = AddressListAdapter(
            mapOf(
                36 to TipsRecipientSuggestViewHolder.TipsRecipientSuggestFactory(view.inflater) {
                    with(view.viewModel) {
                        // Picking a suggested contact makes it the recipient and collapses the
                        // list to one selected item built from that contact.
                        setTipsRecipient(it.contact)
                        recipientItems.value = listOf(
                            RecipientItem(
                                title = it.contact.fullName,
                                subtitle = resourceProvider.getString(R.string.tanker_your_refueller),
                                avatarUrl = it.contact.avatarUrl,
                                isFixed = false
                            )
                        )
                    }
                },
                34 to AddRefuellerViewHolder.AddRefuellerFactory(view.inflater) {
                    // The add item only opens the recipient screen; the list changes when a
                    // recipient is picked.
                    view.viewModel.openRecipientScreen()
                },
                59 to SelectedRefuellerViewHolder.SelectedRefuellerFactory(view.inflater) {
                    view.viewModel.apply {
                        // Tapping the selected recipient clears it and restores the add item
                        // followed by contactItems.
                        setTipsRecipient(null)
                        recipientItems.value = listOf(
                            AddRefuellerItem()
                        ) + contactItems
                    }
                },
                32 to TipsViewHolder.TipsFactory(view.inflater) { tips ->
                    if (tips.title == view.customTipTitle) {
                        with(view.viewModel) {
                            // The custom-amount dialog opens only when both min and max are set;
                            // if either is null, return@with leaves the tap with no effect.
                            val min = arguments.tips.min?.toDouble()
                                ?: return@with

                            val max = arguments.tips.max?.toDouble()
                                ?: return@with

                            // Called before navigating to the dialog opened with the
                            // KEY_RESULT_TIPS_ENTERED result key.
                            subscribeToResults()

                            router.navigateTo(
                                ValueInputDialogScreen(
                                    ValueInputArguments(
                                        min,
                                        max,
                                        arguments.currencySymbol
                                    ),
                                    "KEY_RESULT_TIPS_ENTERED"
                                )
                            )
                        }
                    } else {
                        with(view.viewModel) {
                            // A preset with a null value counts as 0.0. The stored amount goes to
                            // tipsProvider, and the tip items are then rebuilt to reflect the
                            // selection.
                            setSelectedTips(tips.value ?: 0.0)
                            tipsProvider.setTipsAmount(getSelectedTips())
                            updateTipsItems()
                        }
                    }
                }
            )
        )
    }
}
