/*
 * Builds a screen that lists fuel offers along the route as clickable items in a flow layout, with
 * a loading indicator and a retryable error view. A FuelOffersViewModel is created with the view
 * and starts loading at once. On attach, the view observes the model's offers, loading and error
 * streams and reflects each in the layout. The clicked offer is handed back through the
 * constructor callback.
 */
package ru.elranor.android.sdk.navigator.view.views.searchonroute.fueloffer

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.core.widget.NestedScrollView
import livedata.observe
import offerview.OfferItemView
import extensions.getDimen
import ru.elranor.android.sdk.navigator.data.repository.SearchOnRouteRepository
import ru.elranor.android.sdk.navigator.models.response.SearchOffer
import ru.elranor.android.sdk.navigator.utils.LocationProvider
import ru.elranor.android.sdk.navigator.view.views.BaseEditView
import ru.elranor.android.sdk.navigator.view.views.ErrorView
import ru.elranor.android.sdk.navigator.view.views.LoadingView
import ru.elranor.ui.FlowLayout
import ru.elranor.utils.extensions.hide
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R

@SuppressLint("ViewConstructor")
internal class FuelOffersView(
    context: Context,
    private val onFuelOfferClick: (SearchOffer) -> Unit
) : BaseEditView(context) {

    /**
     * Maps view ids to views already found, so each id is searched once. It is declared before the
     * init block because initializers run in source order and init already uses it.
     */
    private val viewCache = mutableMapOf<Int, View>()

    override fun getViewModel() = viewModel

    internal val viewModel: FuelOffersViewModel = FuelOffersViewModel(
        SearchOnRouteRepository(),
        LocationProvider()
    )

    init {
        // Inflation must come first, since every lookup below searches the inflated children.
        inflate(context, R.layout.tanker_view_search_on_route_fuel_offers, this)

        findViewCached<FlowLayout>(R.id.flowLayout).apply {
            // Line and item spacing both take this one dimension, truncated to an Int.
            val spacing = (context.getDimen(R.dimen.tanker_basic_padding_8)).toInt()
            lineSpacing = spacing
            itemSpacing = lineSpacing
        }

        // Retry reloads and hides the error view at once; it reappears only if the error stream
        // emits again.
        findViewCached<ErrorView>(R.id.errorView).onRetryClick = {
            viewModel.loadData()
            findViewCached<ErrorView>(R.id.errorView).hide()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Each emitted list replaces the contents of the flow layout, and each offer view passes its own
        // item to the click callback.
        viewModel.offers.observe(this) { offerList ->
            findViewCached<FlowLayout>(R.id.flowLayout).removeAllViews()
            offerList.forEach { item ->
                OfferItemView(context, item).apply {
                    setOnClickListener { onFuelOfferClick(item) }
                    findViewCached<FlowLayout>(R.id.flowLayout).addView(this)
                }
            }
        }

        // Content and the loading view are shown exclusively of each other.
        viewModel.loading.observe(this) { isLoading ->
            findViewCached<NestedScrollView>(R.id.contentView).showIf(!isLoading)
            findViewCached<LoadingView>(R.id.loadingView).setVisible(isLoading)
        }

        viewModel.error.observe(this) {
            // Any emission, including null, shows the error view, because the value is ignored.
            findViewCached<ErrorView>(R.id.errorView).show()
        }
    }

    // Caches found views; missing views are not cached
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        // The cast is unchecked, so the caller's type argument must match the real view class.
        return view as T
    }
}
