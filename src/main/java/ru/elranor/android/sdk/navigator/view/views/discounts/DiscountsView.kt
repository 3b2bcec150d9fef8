/*
 * Shows a list of discounts or loyalty cards in a RecyclerView, with pull-to-refresh and an edit
 * mode switched from the toolbar menu. The first bindState call builds the view model from the
 * screen arguments stored in the view's bundle and from SDK services. After that,
 * onAttachedToWindow collects the model's state flow into the adapter and stops the refresh
 * spinner. Both onAttachedToWindow and getViewModel read the lateinit viewModel, so they throw if
 * they run before bindState. Dividers between rows come from a predicate that checks the adapter's
 * current items.
 */
package ru.elranor.android.sdk.navigator.view.views.discounts

import adapters.MultiTypeAdapter
import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import actions.ActionService
import utils.getAccentColor
import contextutils.getDrawableCompat
import listitems.DateHeader as HeaderItem
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import common.LoadingViewHolder
import plainviewholders.PlainViewHolder
import providers.ContextProvider
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.discount.DiscountViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.recycler.DividerItemDecoration as DividerDecoration
import ru.elranor.ui.TankerToolbar
import ru.elranor.utils.extensions.getString
import ru.elranor.viewmodel.BaseViewModel
import ru.yandex.mobile.gasstations.R
import viewholders.ErrorViewHolder
import viewscope.viewScope
import screens.ViewState

internal class DiscountsView(context: Context) : BaseView(context) {

    companion object {
        private const val KEY_ARGUMENTS = "KEY_ARGUMENTS"
    }

    /**
     * The integer keys choose a holder factory for each item view type. The discount factory's
     * first callback opens a discount, and its second removes one, skipping items whose id is
     * null. These lambdas read viewModel only when they are invoked, so the adapter can be built
     * before the model exists.
     */
    private val adapter = MultiTypeAdapter(
        mapOf(
            69 to DiscountViewHolder.Factory(LayoutInflater.from(context), { viewModel.openDiscount(it) }) {
                it.id?.let { id -> viewModel.onRemoveClick(id) }
            },
            20 to LoadingViewHolder.LoadingBuilder(LayoutInflater.from(context)),
            19 to ErrorViewHolder.ErrorBuilder(LayoutInflater.from(context)) { viewModel.loadData() },
            23 to PlainViewHolder.Factory(LayoutInflater.from(context))
        )
    )

    /**
     * Reads DiscountsScreenArguments under KEY_ARGUMENTS. On API 33 and later it uses the typed
     * getSerializable, and on older versions it uses a safe cast. A missing bundle, a missing
     * value or a value of another type throws on the !!.
     */
    private val screenArguments by lazy {
        @Suppress("DEPRECATION")
        val serializableExtra = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments!!.getSerializable(
                KEY_ARGUMENTS,
                DiscountsScreenArguments::class.java
            )
        } else {
            arguments!!.getSerializable(KEY_ARGUMENTS) as? DiscountsScreenArguments
        }
        serializableExtra!!
    }

    private lateinit var viewModel: DiscountsViewModel

    init {
        id = R.id.tanker_discounts
        inflate(getContext(), R.layout.tanker_view_discounts, this)

        findViewById<RecyclerView>(R.id.recyclerView).let {
            // With item animations off, replacing the items or calling notifyDataSetChanged
            // redraws the rows without animating them.
            it.itemAnimator = null
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(context)
            it.setHasFixedSize(false)
            it.isNestedScrollingEnabled = false


            val dividerDrawable = context.getDrawableCompat(R.drawable.tanker_wallet_divider)

            // No divider is drawn next to header items or after the last item
            val isDivider: (Int) -> Boolean = { position ->
                position > -1
                        && position < adapter.items.size - 1
                        && adapter.items[position] !is HeaderItem
                        && adapter.items.getOrNull(position + 1) !is HeaderItem

            }
            // For example, with the items [Header, A, B, Header, C], a divider is drawn only at
            // position 1, between A and B. Position 0 is a header, position 2 is followed by a
            // header, position 3 is a header and position 4 is the last item.
            it.addItemDecoration(
                DividerDecoration(
                    dividerDrawable,
                    DividerDecoration.Mode.Predicate(isDivider),
                    10
                )
            )
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeContainer)?.let { swipeLayout ->
            swipeLayout.setColorSchemeColors(context.getAccentColor())
            swipeLayout.setProgressBackgroundColorSchemeResource(R.color.tanker_textColorAlpha100)

            // A pull reloads the data, and the spinner is cleared once the next state reaches the
            // collector in onAttachedToWindow.
            swipeLayout.setOnRefreshListener {
                viewModel.loadData()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Each emitted state replaces the adapter's items and hides the refresh spinner. The
        // collection runs in viewScope.
        viewModel.state.onEach {
            adapter.setItems(it)
            findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        }.launchIn(viewScope())
    }

    override fun bindState(
        state: ViewState
    ) {
        // The model is built only once, so any state passed to a later bindState call is not
        // handed to a new model. router!! throws if no router is set.
        if (!this::viewModel.isInitialized) {
            viewModel = DiscountsViewModel(
                screenArguments,
                state,
                router!!,
                DiscountsInteractor(
                    TankerSdk.sdkComponent.clientApi,
                    TankerSdk.sdkComponent.bannerInfoService
                ),
                TankerSdk.sdkComponent.homeDataProvider,
                TankerSdk.sdkComponent.userRepository,
                ContextProvider(context.applicationContext),
                ActionService(context.applicationContext),
                TankerSdk.getNavigator()
            )
        }

        // The LoyaltyCards screen type gets the loyalty-cards title, and every other type gets the
        // discounts title.
        findViewById<TankerToolbar>(R.id.tankerToolbar).title = if (screenArguments.screenType == DiscountsScreenArguments.Type.LoyaltyCards) {
            getString(R.string.tanker_loyalty_cards)
        } else {
            getString(R.string.tanker_discount_title)
        }
        findViewById<TankerToolbar>(R.id.tankerToolbar).onBackClick = {
            router?.back()
        }
        findViewById<TankerToolbar>(R.id.tankerToolbar).inflateMenu(R.menu.menu_edit)
        // Tapping edit hides edit, shows cancel and turns on the adapter's edit mode, and tapping
        // cancel does the reverse. notifyDataSetChanged rebinds every row so that each holder
        // picks up the new mode.
        findViewById<TankerToolbar>(R.id.tankerToolbar).onMenuClick = { menuItem ->
            menuItem.isVisible = false
            adapter.isEditMode = menuItem.itemId == R.id.edit
            adapter.notifyDataSetChanged()
            findViewById<TankerToolbar>(R.id.tankerToolbar).menu.findItem(R.id.cancel).isVisible = menuItem.itemId == R.id.edit
            findViewById<TankerToolbar>(R.id.tankerToolbar).menu.findItem(R.id.edit).isVisible = menuItem.itemId == R.id.cancel
            true
        }

    }

    override fun getViewModel(): BaseViewModel = viewModel

}
