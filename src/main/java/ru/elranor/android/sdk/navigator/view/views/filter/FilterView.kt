/*
 * A filter-picking view: it inflates a list, wires an adapter that maps view type ids to holder
 * factories, and feeds the view model's items into that adapter once attached to a window. The
 * view model is created at construction from the SDK component's settings service, the given
 * listener and feature flags. Tapping a filter other than the saved one reports an analytics
 * event, notifies the listener, saves a FilterConfig and asks the view model to rebuild, so the
 * selected mark moves to the tapped item.
 */
package ru.elranor.android.sdk.navigator.view.views.filter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import resources.ColorResolver
import ru.elranor.android.sdk.navigator.di.SdkComponent
import kotlinx.android.synthetic.main.tanker_view_filter.*
import livedata.observe
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.FilterConfig
import ru.elranor.android.sdk.navigator.view.adapter.viewholders.FilterViewHolder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.elranor.recycler.DividerItemDecoration
import ru.yandex.mobile.gasstations.R
import viewholders.ErrorViewHolder
import viewholders.HeaderViewHolder
import viewholders.SpacerViewHolder
import recycler.AddressListAdapter

@SuppressLint("ViewConstructor")
class FilterView(
    context: Context,
    featureFlags: FeatureFlags,
    listener: OnFilterSelectedListener
) : BaseView(context) {

    private val inflater = LayoutInflater.from(context)
    private val recyclerAdapter
        get() = recyclerAdapterLazy.value

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The subscription starts on attach; each list the view model publishes replaces the
        // adapter's content through submitList.
        viewModel.items.observe(this) {
            recyclerAdapter.submitList(it)
        }
    }

    override fun getViewModel() = viewModel

    internal val viewModel: FilterViewModel = FilterViewModel(
        settingsService = (TankerSdk.sdkComponent as SdkComponent).settingsService,
        listener = listener,
        featureFlags
    )

    // View type ids mapped to the factories of their holders
    private val recyclerAdapterLazy = lazy {
        AddressListAdapter(
            mapOf(
                37 to FilterViewHolder.FilterFactory(inflater) { item ->
                    if (item.id != viewModel.settingsService.getFilter()?.id) {
                        // Runs only when the tapped id differs from the saved filter's id, so
                        // tapping the already selected filter does nothing; with no saved filter
                        // any tap with a non-null id gets here.
                        viewModel.analytics.reportEvent(
                            Constants.Event.Filter,
                            mapOf(Constants.EventKey.Select.rawValue to item.id)
                        )
                        viewModel.let {
                            // The fourth FilterConfig argument is always passed as null from this
                            // view.
                            val config = FilterConfig(item.id, item.fullName, item.objectLayer, null)
                            it.listener?.onFilterSelected()
                            it.settingsService.saveFilter(config)
                        }
                        // rebuildItems reads the filter that was just saved, so the new list marks
                        // the tapped item as selected.
                        viewModel.rebuildItems()
                    }
                },
                23 to HeaderViewHolder.Factory(inflater),
                19 to ErrorViewHolder.ErrorBuilder(inflater) {},
                38 to SpacerViewHolder.Factory(inflater)
            )
        )
    }

    /**
     * Kotlin runs initializers in textual order, so this block must stay below
     * recyclerAdapterLazy; above it, reading recyclerAdapter would touch a not yet assigned
     * property.
     */
    init {
        inflater.inflate(R.layout.tanker_view_filter, this)

        with(listFilter) {
            adapter = recyclerAdapter
            // With no item animator, a resubmitted list swaps the selection mark without change
            // animations.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            // Tells the RecyclerView its own size does not depend on the adapter's content, so new
            // lists skip a full relayout of the view.
            setHasFixedSize(true)
        }

        listFilter.addItemDecoration(
            DividerItemDecoration(
                ColorResolver.getDrawable(context, R.drawable.tanker_divider)
            )
        )
    }

}
