/*
 * Shows a home screen as a recycler list whose rows come from view-holder factories keyed by
 * integer view types, with each factory given click callbacks that act through the view model's
 * router. In onCreate the fragment takes the hosting activity's component, builds the view model
 * and, each time a view lifecycle owner appears, collects the view model's state flow and passes
 * every emitted list to the adapter. onViewCreated attaches that adapter and a divider to the
 * recycler and makes the toolbar back button exit. The view model must be assigned in onCreate
 * before the lazy adapter or any callback touches it.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home

import recycler.AddressListAdapter
import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import di.TaxiHomeComponent
import di.ViewModelFactory
import viewmodels.ViewModelUtils as FragmentViewModels
import androidx.lifecycle.lifecycleScope
import recycler.ListItem
import kotlinx.android.synthetic.main.tanker_fragment_taximeter_home.*
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home.TaxiHomeHowItsWorkViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home.TaximeterHomeBalanceViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home.TaximeterHomeDebtorBalanceViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home.TaximeterHomeLastOrdersViewHolder as TaximeterHomeOrderHistoryViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home.TaximeterHomePromoViewHolder
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.taximeter.home.TaximeterHomeSplitViewHolder
import ru.elranor.android.sdk.navigator.view.navigation.TaximeterDebtsScreen
import ru.elranor.android.sdk.navigator.view.navigation.TaximeterLimitScreen
import ru.elranor.android.sdk.navigator.view.navigation.WebBottomScreen
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryArguments
import ru.elranor.recycler.DividerItemDecoration
import ru.yandex.mobile.gasstations.R
import destinations.DiscountsScreen
import destinations.OrderHistoryScreen
import screens.WebScreen
import images.BitmapUtils
import viewholders.TaximeterHomeActionViewHolder
import viewholders.TaximeterHomeEmptyViewHolder
import viewmodel.ViewModelFactoryAdapter as TaxiHomeViewModelFactory
import java.util.Objects

internal class TaxiProHomeFragment : Fragment() {

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: TaxiProHomeViewModel

    /**
     * Built on first access, which happens in onViewCreated or in the state collection, both after
     * onCreate has set the view model and when layoutInflater can be used.
     */
    private val recyclerAdapter: AddressListAdapter by lazy {

        // Each key is a view type from the companion object, and the adapter picks the factory for
        // a row by that key.
        AddressListAdapter(
            mapOf(
                VIEW_TYPE_BALANCE to TaximeterHomeBalanceViewHolder.Factory(
                    layoutInflater,
                    {
                        // The subscription is made before navigating, so it is already in place
                        // when the limit screen opens.
                        viewModel.subscribeToLimitResult()
                        viewModel.router.navigateTo(TaximeterLimitScreen())
                    },
                    {
                        // Throws NullPointerException when tankerSdk is null, in which case the
                        // exit below is not reached.
                        Objects.requireNonNull(viewModel.tankerSdk)
                        viewModel.router.exit()
                    },
                    {
                        viewModel.router.navigateTo(
                            WebScreen(
                                viewModel.contextProvider.getString(R.string.tanker_taximetr_self_employed_checkout_url),
                                viewModel.contextProvider.getString(R.string.tanker_taximetr_self_employed_checkout)
                            )
                        )
                    }

                ),
                VIEW_TYPE_DEBTOR to TaximeterHomeDebtorBalanceViewHolder.Factory(
                    layoutInflater,
                    { viewModel.router.navigateTo(TaximeterDebtsScreen(it)) }
                ),
                VIEW_TYPE_PROMO_V2 to TaximeterHomePromoViewHolder.PromoViewHolderFactory(
                    layoutInflater,
                    { tile ->
                        Analytics.logEvent(
                            Constants.Event.TaxiHome,
                            mapOf(Constants.EventKey.Open.rawValue to tile.id)
                        )
                        // An empty uri counts as absent, and a usable uri wins over the deeplink.
                        // For example, uri "" with a non-empty deeplinkUrl takes the second
                        // branch, and when both are empty or null only the analytics event above
                        // happens.
                        val uri = tile.uri?.takeIf { it.isNotEmpty() }
                        if (uri != null) {
                            viewModel.router.navigateTo(WebScreen(uri, tile.title))
                        } else if (tile.deeplinkUrl?.takeIf { it.isNotEmpty() } != null) {
                            Objects.requireNonNull(viewModel.tankerSdk)
                        }
                    },
                    {
                        viewModel.router.navigateTo(DiscountsScreen())
                    }
                ),
                VIEW_TYPE_ACTION to TaximeterHomeActionViewHolder.Factory(layoutInflater) {
                    // The action row reloads the screen's data instead of navigating.
                    viewModel.loadData()
                },
                VIEW_TYPE_EMPTY to TaximeterHomeEmptyViewHolder.Factory(layoutInflater),
                VIEW_TYPE_HISTORY to TaximeterHomeOrderHistoryViewHolder.Factory(layoutInflater) {
                    viewModel.router.navigateTo(OrderHistoryScreen())
                },
                VIEW_TYPE_SPLIT to TaximeterHomeSplitViewHolder.SplitViewHolderFactory(layoutInflater) {
                    // Same destination as the history row, but opened with the Split argument.
                    viewModel.router.navigateTo(OrderHistoryScreen(OrderHistoryArguments.Split))
                },
                VIEW_TYPE_HOW to TaxiHomeHowItsWorkViewHolder.Factory(layoutInflater) {
                    viewModel.router.navigateTo(WebBottomScreen(it))
                }
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.tanker_fragment_taximeter_home,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both casts throw ClassCastException if the fragment is hosted by another activity or the
        // component has another type.
        val component = (activity as TaxiProHomeActivity).component as TaxiHomeComponent
        val viewModelProvider = ViewModelFactory(component.parent, BitmapUtils, this@TaxiProHomeFragment).provider
        viewModel = FragmentViewModels.getViewModel(
            this@TaxiProHomeFragment,
            TaxiProHomeViewModel::class.java,
            TaxiHomeViewModelFactory(viewModelProvider)
        )
        // The returned value is discarded, so only the call itself takes effect here.
        component.parent.repositoryProvider.get()
        super.onCreate(savedInstanceState)
        // The fragment is the observer's owner, but each collection runs in the view owner's
        // scope, so it is cancelled when that view is destroyed and restarted for the next view.
        // collectLatest drops the handling of an older state when a newer one arrives.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            if (owner != null) {
                owner.lifecycleScope.launch {
                    viewModel.state.collectLatest { it ->
                        @Suppress("UNCHECKED_CAST")
                        recyclerAdapter.setItems(it as List<ListItem>)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back from the toolbar leaves through the router, the same way as the balance row's exit
        // callback.
        tankerToolbar.onBackClick = {
            viewModel.router.exit()
        }
        taxiRv.adapter = recyclerAdapter
        // Adds the 8-unit vertical divider drawable between rows.
        taxiRv.addItemDecoration(
            DividerItemDecoration(
                ColorResolver.getDrawable(
                    requireContext(),
                    R.drawable.tanker_divider_vertical_8
                )
            )
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * These values are the adapter's map keys, so they must stay distinct: with a duplicate key,
     * mapOf keeps only the last factory.
     */
    companion object {
        private const val VIEW_TYPE_BALANCE = 60
        private const val VIEW_TYPE_EMPTY = 20
        private const val VIEW_TYPE_DEBTOR = 66
        private const val VIEW_TYPE_HISTORY = 62
        private const val VIEW_TYPE_HOW = 64
        private const val VIEW_TYPE_PROMO_V2 = 61
        private const val VIEW_TYPE_ACTION = 19
        private const val VIEW_TYPE_SPLIT = 63
    }
}
