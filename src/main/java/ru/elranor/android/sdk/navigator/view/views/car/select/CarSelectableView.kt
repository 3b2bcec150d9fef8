/*
 * Shows the user's cars in a RecyclerView and lets them pick one for the current order, delete one
 * with a long press, or reload the list. The CarSelectableViewModel is built on the first
 * bindState call, using the order builder found on the nearest OrderScreen ancestor. bindState
 * must run before the view is attached and before any item is clicked, since the observers and
 * click handlers use the lateinit viewModel. While the view exists, TankerSdk.authCheck is set to
 * finish the order, and it is cleared again on detach.
 */
package ru.elranor.android.sdk.navigator.view.views.car.select

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import contextutils.getDrawableCompat
import dialogs.DialogClickListeners
import screens.ViewState as CarSelectState
import livedata.observe
import clicks.throttleFirstClick as setSafeOnClickListener
import ru.yandex.mobile.gasstations.R
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncManager
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.CarInfo
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.ListItemViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewmodels.ListItemViewHolderModel
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.utils.extensions.setVisible
import ru.elranor.viewmodel.BaseViewModel
import providers.ContextProvider
import viewholders.TaximeterHomeActionViewHolder as ButtonViewHolderFactory
import viewholders.TaximeterHomeEmptyViewHolder as SpacerViewHolderFactory
import ru.elranor.android.sdk.navigator.view.views.fuel.OrderBuilderProvider as OrderScreen
import recycler.AddressListAdapter

/**
 * Экран выбора автомобиля.
 */
@SuppressLint("ViewConstructor")
internal class CarSelectableView(
    context: Context
) : BaseView(context) {

    /**
     * Assigned only in bindState; reading it earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: CarSelectableViewModel

    // Берётся у ближайшего родительского экрана заказа
    private val orderBuilder: OrderBuilder by lazy {
        // Walks up the parent chain until it finds an OrderScreen; if none is found, or its
        // orderBuilder is null, the !! throws. It is lazy, so this runs on first access in
        // bindState, after the view has parents.
        var current: ViewParent? = parent
        while (current != null && current !is OrderScreen) {
            current = current.parent
        }
        (current as OrderScreen?)!!.orderBuilder!!
    }

    private val adapter: AddressListAdapter

    init {
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        id = R.id.tanker_car_selectable

        val inflater = LayoutInflater.from(context)
        inflater.inflate(
            R.layout.tanker_view_select_car,
            this,
            true
        )
        // Maps each view-type key to the factory that builds its holder, so the items published by
        // viewModel.cars are drawn by the factory matching their type.
        adapter = AddressListAdapter(
            mapOf(
                18 to ListItemViewHolder.Factory(
                    inflater = inflater,
                    onItemClick = { model: ListItemViewHolderModel ->
                        (model.data as? CarInfo)?.takeIf { !it.number.isNullOrBlank() }?.let {
                            viewModel.orderBuilder.carInfo = it
                            // The !! relies on the takeIf check above, which excludes null
                            // numbers.
                            viewModel.carNumberStorage.save(it.number!!)
                            viewModel.router.onCarSelected()
                        } ?: run {
                            viewModel.showCarInfoDetailsCard()
                            viewModel.router.openCarInfo()
                        }
                    },
                    onItemLongClick = { model: ListItemViewHolderModel ->
                        (model.data as? CarInfo)?.let {
                            // Asks for confirmation, and only the positive button hands this view
                            // and the car to CarDeleteClickListener.
                            AlertDialog.Builder(context)
                                .setMessage(R.string.tanker_car_info_details_card_delete_text)
                                .setPositiveButton(android.R.string.yes, CarDeleteClickListener(this@CarSelectableView, it))
                                .setNegativeButton(android.R.string.no, DialogClickListeners.negative)
                                .show()
                        }
                    }
                ),
                20 to SpacerViewHolderFactory.Factory(inflater),
                19 to ButtonViewHolderFactory.Factory(
                    inflater = inflater,
                    callback = {
                        viewModel.loadData()
                    }
                )
            )
        )
        findViewById<RecyclerView>(R.id.tankerRecyclerView).apply {
            adapter = this@CarSelectableView.adapter
            // With no item animator, replacing the items through setItems is not animated.
            itemAnimator = null
            setNestedScrollingEnabled(false)

            val divider = context.getDrawableCompat(R.drawable.tanker_divider_refueller)
            addItemDecoration(DividerItemDecoration(divider, DividerItemDecoration.Mode.Middle, 10))
        }

        // While this screen exists, the auth check finishes the order and returns true;
        // onDetachedFromWindow resets it to null.
        TankerSdk.authCheck = {
            TankerSdk.finishOrder()
            true
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each emitted cars list replaces all of the adapter's items.
        viewModel.cars.observe(this) { cars ->
            adapter.setItems(cars)
        }
        // The loading overlay is visible exactly while progress emits true.
        viewModel.progress.observe(this) {
            findViewById<FrameLayout>(R.id.loadingView).setVisible(it)
        }
    }

    override fun onDetachedFromWindow() {
        TankerSdk.authCheck = null
        super.onDetachedFromWindow()
    }

    override fun bindState(state: CarSelectState) {
        // The view model is created once, so the state passed to later bindState calls is not
        // forwarded to it.
        if (!::viewModel.isInitialized) {
            viewModel =
                CarSelectableViewModel(
                    state,
                    orderBuilder,
                    DataSyncManager.getCarClient(),
                    router as CarSelectableRouter,
                    TankerSdk.paymentSessionFactory,
                    ContextProvider(context)
                )
        }

        // Uses throttleFirstClick under a local alias, so rapid repeated taps trigger the account
        // change once.
        findViewById<TextView>(R.id.changeAccountView).setSafeOnClickListener {
            viewModel.router.changeAccount()
        }
    }

    /**
     * Throws if called before bindState has created the view model.
     */
    override fun getViewModel(): BaseViewModel = viewModel

    companion object {
    }
}
