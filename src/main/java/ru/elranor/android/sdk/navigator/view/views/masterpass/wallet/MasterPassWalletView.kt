/*
 * Shows the user's payment cards in a list fed by a view model, with an add-card row, an error row
 * with retry and a loading row. Instances come from create, which stores the phone and two
 * visibility flags in arguments; onStateUpdate then builds the view model once, attaches the
 * adapter and applies the flags. onAttachedToWindow wires the back and edit clicks and observes
 * card items into the adapter and error events into a toast, a host callback and a router result,
 * so it needs onStateUpdate to have run first.
 */
package ru.elranor.android.sdk.navigator.view.views.masterpass.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import recycler.AddressListAdapter

import holders.CardItemViewHolder
import viewholders.ErrorViewHolder
import common.LoadingViewHolder

import screenstate.ScreenState

import kotlinx.android.synthetic.main.tanker_view_master_pass_wallet.view.*

import livedata.observe

import providers.ContextProvider

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ListItemViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.showView
import ru.elranor.viewmodel.BaseViewModel

import messaging.ErrorMessenger

import ru.yandex.mobile.gasstations.R

@SuppressLint("ViewConstructor")
class MasterPassWalletView(
    context: Context
) : BaseView(context) {

    private val inflater by lazy { LayoutInflater.from(context) }
    private val masterPassLauncher = TankerSdk.cacheStore
    private val toaster = ErrorMessenger(context.applicationContext)

    // View types: 21 - card, 18 - add card item, 6 - error, 20 - progress
    private val recyclerAdapter: AddressListAdapter by lazy {
        AddressListAdapter(
            mapOf(
                21 to CardItemViewHolder.CardItemViewHolderFactory(
                    inflater,
                    {
                        // Selecting stores the card, then rebuilds the items from viewModel.cards
                        // with false, which reaches the adapter through the cardItems observer;
                        // the host is notified last.
                        viewModel.selectedCard.value = it
                        viewModel.cardItems.value = viewModel.buildCardItems(viewModel.cards, false)
                        onPaymentSelected(it)
                    },
                    {
                        // The host removal callback runs before the view model removes the card.
                        removeClick()
                        viewModel.onCardRemoved(it)
                    }
                ),
                18 to ListItemViewHolder.Factory(
                    inflater,
                    {
                        // The view model subscribes to the add-card result before the flow is
                        // launched with this view's context and the user phone.
                        userPhone.also { phone ->
                            viewModel.subscribeToMasterPassResult()
                            masterPassLauncher.addCard(this@MasterPassWalletView.context, phone)
                        }
                    }
                ),
                6 to ErrorViewHolder.ErrorBuilder(
                    inflater,
                    viewModel::onRetryClick
                ),
                20 to LoadingViewHolder.LoadingBuilder(inflater)
            )
        )
    }

    /**
     * Lazy, so first read in onStateUpdate or on add-card; throws if arguments or the phone entry
     * are absent, though create always sets both.
     */
    private val userPhone by lazy { arguments!!.getString(KEY_PHONE)!! }
    private lateinit var viewModel: MasterPassWalletViewModel

    /**
     * Host callbacks, each a no-op until assigned; removeClick is also handed to the alert screen
     * opened by edit.
     */
    var onPaymentSelected: (MasterPass.Card) -> Unit = {}
    var onOffersLoadFailure: () -> Unit = {}
    var removeClick: () -> Unit = {}

    fun setBackClickEnabled(enabled: Boolean) {
        backIv.setVisible(enabled)
        masterPassFooter.setVisible(enabled)
    }

    /**
     * Observers are bound to this view as owner; viewModel is lateinit, so reaching here before
     * onStateUpdate throws.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        backIv.setOnClickListener {
            router?.back()
        }
        editTv.setOnClickListener {
            router?.navigateTo(
                MasterPassAlertScreen(
                    removeClick
                )
            )
        }
        observe(viewModel.cardItems, this) { state ->
            recyclerAdapter.setItems(state)
            actionBar.showView()
        }
        // An error event notifies the host, shows a generic error message and sends the router a
        // failure result with a bare Any() payload.
        observe(viewModel.errorEvent, this) {
            onOffersLoadFailure()
            toaster.show(R.string.tanker_car_info_search_generic_error_text)
            router?.sendResult("KEY_OFFERS_LOADED_FAILURE", Any())
        }
    }

    init {
        id = R.id.master_pass_wallet
        // With a fixed id and saving enabled, the platform can save and restore this view's state
        // by that id.
        isSaveEnabled = true
        inflater.inflate(R.layout.tanker_view_master_pass_wallet, this, true)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStateUpdate(state: ScreenState) {
        // Built only once, so later state updates keep the same view model.
        if (!::viewModel.isInitialized) {
            viewModel = MasterPassWalletViewModel(state, ContextProvider(context.applicationContext), userPhone)
        }
        recyclerView.run {
            // Without an item animator, replacing items on selection changes is not animated.
            itemAnimator = null
            adapter = recyclerAdapter
        }
        // Missing arguments or keys leave both flags false.
        setBackClickEnabled(arguments?.getBoolean(KEY_BACK_CLICK_ENABLED, false) ?: false)
        setMenuEnabled(arguments?.getBoolean(KEY_MENU_ENABLED, false) ?: false)
    }

    fun setMenuEnabled(enabled: Boolean) {
        editTv.setVisible(enabled)
    }

    override fun getViewModel() : BaseViewModel {
        return viewModel
    }

    companion object Factory {

        private const val KEY_PHONE = "KEY_PHONE"
        private const val KEY_MENU_ENABLED = "KEY_MENU_ENABLED"
        private const val KEY_BACK_CLICK_ENABLED = "KEY_BACK_CLICK_ENABLED"

        fun create(context: Context, userPhone: String, menuEnabled: Boolean, backClickEnabled: Boolean): MasterPassWalletView {
            return MasterPassWalletView(context).apply {
                Bundle().also {
                    it.putString(KEY_PHONE, userPhone)
                    it.putBoolean(KEY_MENU_ENABLED, menuEnabled)
                    it.putBoolean(KEY_BACK_CLICK_ENABLED, backClickEnabled)
                    arguments = it
                }
            }
        }
    }
}
