/*
 * ProductOffersView shows a list of fuel and car wash offers and turns a tap on one into an order.
 * Tapping an offer writes price, product and the chosen item into an OrderBuilder shared with an
 * ancestor view, then moves on to payment. bindState creates the view model once, using the saved
 * state, that builder and the router. onAttachedToWindow then subscribes the header and the list
 * to the view model, so bindState has to run before attachment. A pulsing "choose fuel" label runs
 * from construction until detach and is hidden for car wash orders.
 */
package ru.elranor.android.sdk.navigator.view.views.fueloffers

import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import livedata.subscribe
import providers.ContextProvider
import extensions.getDimen
import contextutils.getDrawableCompat
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.models.data.OrderType
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.CarWashViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.FuelOfferViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.android.sdk.navigator.view.views.fuel.FuelFlowRouter
import ru.elranor.android.sdk.navigator.view.views.fuel.OrderBuilderHolder
import ru.elranor.android.sdk.navigator.view.widgets.TitleHeaderView
import ru.elranor.recycler.DividerItemDecoration as ItemDividerDecoration
import ru.elranor.utils.extensions.showIf
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import screens.Cancellable
import screens.ViewState

@SuppressLint("ViewConstructor")
class ProductOffersView(context: Context) : BaseView(context) {

    /**
     * Only views that were found are cached, so an id with no view is searched again on every
     * call.
     */
    private val viewCache = LinkedHashMap<Int, View>()
    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    private lateinit var viewModel: ProductOffersViewModel
    override fun getViewModel(): BaseViewModel = viewModel

    // The order builder is taken from the nearest parent that holds it
    private val orderBuilderLazy = lazy {
        // The first access has to happen once the view sits under an ancestor implementing
        // OrderBuilderHolder whose builder is non-null; otherwise one of the !! operators throws.
        // After that first access the found builder is kept for the life of the view.
        var currentParent = parent
        while (currentParent != null && currentParent !is OrderBuilderHolder) {
            currentParent = currentParent.parent
        }
        val viewReloadOrderRouter = (currentParent as OrderBuilderHolder?)!!
        viewReloadOrderRouter.orderBuilder!!
    }

    private val orderBuilder: OrderBuilder
        get() = orderBuilderLazy.value

    private var blinkAnimator: ObjectAnimator? = null

    // Item view type to view holder factory
    private val adapter = AddressListAdapter(
        map = mapOf(
            17 to FuelOfferViewHolder.Factory(
                layoutInflater = LayoutInflater.from(context),
                onOfferClick = { fuelPriceItem ->
                    viewModel.run {
                        // The tap is logged before any checks, with the fuel id or the Unknown key
                        // when the item has no fuel.
                        Analytics.logEvent(
                            event = Constants.Event.Fuel,
                            params = mapOf(
                                Constants.EventKey.FuelOffer.rawValue to (fuelPriceItem.fuel?.id
                                    ?: Constants.EventKey.Unknown.rawValue)
                            ),
                            order = orderBuilder
                        )

                        // Only a positive price goes on; a null or 0.0 cost leaves the builder
                        // untouched and does not navigate.
                        val fuelPrice = fuelPriceItem.cost
                        if (fuelPrice != null && fuelPrice > 0.0) {
                            val fuel = fuelPriceItem.fuel
                            if (fuel != null) {
                                // A blank fuel id also stops here; with a usable id the builder
                                // gets price, id, name and the tapped item, and payment is opened
                                // as a cancellable step.
                                fuel.id.takeIf { !it.isBlank() }?.let { productId ->
                                    orderBuilder.price = fuelPrice
                                    orderBuilder.productId = productId
                                    orderBuilder.productName = fuel.fullName
                                    orderBuilder.selectedFuelPrice = fuelPriceItem
                                    paymentInteractor.navigateTo(Cancellable())
                                }
                            }
                        }
                    }
                }
            ),
            55 to CarWashViewHolder.CarWashFactory(
                layoutInflater = LayoutInflater.from(context), onOfferClick = { carWashPrice ->
                    viewModel.run {
                        // A missing cost counts as 0.0, and any cost that is not positive returns
                        // from the tap handler. For example, a cost of 350.0 sets both price and
                        // orderVolume to 350.0.
                        val cost = carWashPrice.cost ?: 0.0
                        val orderVolume = if (cost > 0.0) {
                            cost
                        } else {
                            null
                        } ?: return@CarWashFactory

                        // Car wash orders use the fixed product id "carwash", an empty name and
                        // the Money order type, with the volume equal to the price, before
                        // toPayment is called.
                        orderBuilder.productId = "carwash"
                        orderBuilder.price = orderVolume
                        orderBuilder.productName = ""
                        orderBuilder.selectedCarWashPrice = carWashPrice
                        orderBuilder.orderType = OrderType.Money
                        orderBuilder.orderVolume = orderVolume

                        toPayment()
                    }
                }
            ),
        )
    )

    init {
        id = R.id.tanker_fuel_offers
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.tanker_view_fuel_offers, this, true)
        val recyclerView = findCachedView(R.id.recyclerView) as OffersRecyclerView
        // Removing the item animator makes list updates redraw without change animations.
        recyclerView.itemAnimator = null
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            ItemDividerDecoration(
                context.getDrawableCompat(R.drawable.tanker_divider_vertical)
            )
        )
        recyclerView.setCorners(context.getDimen(R.dimen.tanker_basic_padding))

        blinkAnimator?.cancel()
        (findCachedView(R.id.chooseFuelTv) as TextView).alpha = 0.75f
        // The label fades from 0.75 to 0.25 alpha and back over 700 ms each way, repeating without
        // end until detach cancels it.
        blinkAnimator = ObjectAnimator.ofFloat(
            findCachedView(R.id.chooseFuelTv) as TextView,
            View.ALPHA,
            0.75f,
            0.25f
        ).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE
            duration = 700
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // viewModel is lateinit, so these subscriptions throw if bindState has not set it yet.
        viewModel.title.subscribe(this) {
            (findCachedView(R.id.headerView) as TitleHeaderView).setTitle(it)
        }
        viewModel.subtitle.subscribe(this) {
            (findCachedView(R.id.headerView) as TitleHeaderView).setSubtitle(it)
        }
        viewModel.priceItems.subscribe(this) {
            // A null list is shown as an empty one, clearing the offers.
            adapter.setItems(it.orEmpty())
        }
    }

    override fun onDetachedFromWindow() {
        // The animator repeats forever, so it is cancelled here before the view leaves the window.
        blinkAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Argument flag read in bindState; when true, the header's back action exits the flow.
         */
        const val KEY_CAN_GO_BACK = "KEY_CAN_GO_BACK"
    }

    override fun bindState(state: ViewState) {
        // The view model is built only on the first call, and later calls keep it and ignore the
        // new state. Building it reads orderBuilder, which runs the parent search, and casts the
        // router to FuelFlowRouter, which throws for any other router type.
        if (!this::viewModel.isInitialized) {
            viewModel = ProductOffersViewModel(
                savedState = state,
                orderBuilder = orderBuilder,
                paymentInteractor = router as FuelFlowRouter,
                contextProvider = ContextProvider(context.applicationContext)
            )
        }
        // When the flag is missing or false, the header's back handler is left as it was.
        if (arguments?.getBoolean(KEY_CAN_GO_BACK) == true) {
            (findCachedView(R.id.headerView) as TitleHeaderView).onBackClick = {
                viewModel.paymentInteractor.exit()
            }
        }
        (findCachedView(R.id.chooseFuelTv) as TextView).showIf(!orderBuilder.isCarWash)
    }
}
