/*
 * A fragment for picking an address: text typed in the edit field goes to AddressPickerViewModel
 * together with the map's visible region, and the view model's suggestion and favorite-address
 * streams fill two lists whose row clicks go back to the view model. onCreateView must build
 * viewHolderFactories before the view-lifecycle observer in onCreate sets up listeners and
 * adapters, because the adapters are built from them. The host activity has to be a
 * MapHostActivity: the view model is only created in that case, and the lazy map property casts to
 * it. The keyboard is shown whenever the fragment's view is created or the fragment is unhidden,
 * and hidden on list touches, scrolling, item clicks and view teardown.
 */
package ru.yandex.mobile.gasstations.view.searchonroute

import addresslist.AddressSuggestAdapterFactory
import addresslist.FavoriteAddressAdapterFactory
import addresspicker.AddressPickerViewModelFactory
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.yandex.mapkit.geometry.BoundingBox
import compat.resolveDrawable
import contextutils.getColorCompat
import dependencies.AppDependencies
import di.AppComponentImpl
import helpers.statusBarHeight
import keyboard.hideKeyboard
import metrics.dimenPx
import recycler.AddressListAdapter
import recycler.ViewHolderFactory
import livedata.observe
import ru.elranor.android.sdk.navigator.data.network.datasync.DataSyncManager
import ru.elranor.android.sdk.navigator.data.network.datasync.dto.AddressInfo
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.uimode.TankerTextView
import ru.elranor.utils.extensions.showKeyboard
import ru.yandex.mobile.gasstations.AppCore
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.services.map.MapSearch
import ru.yandex.mobile.gasstations.view.main.MapHostActivity
import viewmodels.obtainViewModel

/**
 * Acts as the click listener for both row types, so each click hides the keyboard before the view
 * model is told.
 */
internal class AddressPickerFragment : Fragment(),
    AddressSuggestAdapterFactory.AddressClickListener,
    FavoriteAddressAdapterFactory.FavoriteClickListener {

    private lateinit var viewModel: AddressPickerViewModel

    /**
     * Built in onCreateView because the factories need its inflater; both adapters share this same
     * map.
     */
    private lateinit var viewHolderFactories: Map<Int, ViewHolderFactory>
    private lateinit var addressSuggestsAdapter: AddressListAdapter
    private lateinit var favoriteAddressesAdapter: AddressListAdapter

    /**
     * Resolved on first use, which only happens from view callbacks, so the host activity is
     * attached by then.
     */
    private val map by lazy { (requireActivity() as MapHostActivity).map }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views are set up once a view lifecycle owner is available
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            if (lifecycleOwner != null) {
                val mapHostActivity = activity as? MapHostActivity
                if (mapHostActivity != null) {
                    val mapService = AppCore.mapSearch
                    val addressSuggests = obtainViewModel(
                        this,
                        AddressPickerViewModel::class.java,
                        AddressPickerViewModelFactory(
                            mapService,
                            mapHostActivity.mapControl,
                            DataSyncManager.addressManager.value,
                            (AppDependencies.appComponent() as AppComponentImpl).authManager()
                        )
                    )
                    // Left unassigned if the host is not a MapHostActivity, in which case the
                    // later uses of viewModel in this block throw.
                    viewModel = addressSuggests
                }

                requireView().findViewById<AppCompatImageView>(R.id.backIv)
                    .setOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }

                requireView().findViewById<TankerTextView>(R.id.onMapBtn)
                    .setOnClickListener { viewModel.router.openMap(map.mapWindow.map.cameraPosition.target) }

                requireView().findViewById<EditText>(R.id.editText)
                    .addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                        // Suggestions are looked for within what the map shows.
                        override fun afterTextChanged(s: Editable?) {
                            // The region's bottom-left and top-right corners become the search
                            // box; a null Editable reaches the view model as a null string.
                            val region = map.mapWindow.map.visibleRegion
                            viewModel.onTextChanged(s?.toString(), BoundingBox(region.bottomLeft, region.topRight))
                        }
                    })

                // New adapters are made for each view, so no adapter outlives the RecyclerView it
                // was attached to.
                addressSuggestsAdapter = AddressListAdapter(viewHolderFactories)
                favoriteAddressesAdapter = AddressListAdapter(viewHolderFactories)
                requireView().findViewById<RecyclerView>(R.id.addressSuggestsRv).adapter =
                    addressSuggestsAdapter
                requireView().findViewById<RecyclerView>(R.id.favoriteAddressesRv).adapter =
                    favoriteAddressesAdapter

                // Observing with the view's lifecycle owner stops list updates once that view is
                // destroyed.
                observe(viewModel.suggestions, lifecycleOwner) { suggests ->
                    addressSuggestsAdapter.submitList(suggests)
                }

                observe(viewModel.favoriteAddresses, lifecycleOwner) { favorites ->
                    favoriteAddressesAdapter.submitList(favorites)
                }

                // The text watcher is already attached at this point, so setting a prefilled query
                // triggers a suggestion lookup straight away.
                val query = arguments?.getString(KEY_QUERY)
                if (!query.isNullOrBlank()) {
                    fillQuery(query)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewHolderFactories = mapOf(
            7 to AddressSuggestAdapterFactory.AddressSuggestViewHolderFactory(inflater, this),
            8 to FavoriteAddressAdapterFactory.FavoriteViewHolderFactory(inflater, this),
        )
        return inflater.inflate(R.layout.fragment_address_picker, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes the keyboard when the view is torn down, for example when the user leaves the
        // screen.
        hideKeyboard()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again after being hidden, focus goes back to typing.
        if (!hidden) {
            requireView().findViewById<EditText>(R.id.editText).showKeyboard()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        DrawableCompat.setTint(
            requireView().findViewById<AppCompatImageView>(R.id.backIv).drawable,
            context.getColorCompat(R.color.tanker_icon)
        )

        // The top padding adds the status bar height; with a 16px margin and a 24px status bar,
        // the top padding is 40px and the other sides are 16px.
        val margin = context.dimenPx(R.dimen.tanker_basic_padding)
        requireView().findViewById<CoordinatorLayout>(R.id.rootContainer)
            .setPadding(
                margin,
                margin + context.resources.statusBarHeight,
                margin,
                margin
            )

        // One decoration instance is shared by both lists.
        val decoration = DividerItemDecoration(
            context.resolveDrawable(R.drawable.tanker_divider_address_suggest)
        )
        requireView().findViewById<RecyclerView>(R.id.addressSuggestsRv).addItemDecoration(decoration)
        requireView().findViewById<RecyclerView>(R.id.favoriteAddressesRv).addItemDecoration(decoration)

        requireView().findViewById<RecyclerView>(R.id.addressSuggestsRv)
            .setOnTouchListener { _, _ -> hideKeyboard(); false }

        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
            .setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ -> hideKeyboard() })

        requireView().findViewById<EditText>(R.id.editText).showKeyboard()
    }

    private fun hideKeyboard() {
        // Does nothing when there is no view, so it is safe to call from click callbacks.
        view?.let { v ->
            v.context.hideKeyboard(v)
        }
    }

    override fun onAddressSuggestionClick(suggestion: MapSearch.AddressSuggestion) {
        hideKeyboard()
        // Only the suggestion's uri is handed on, not the whole suggestion.
        viewModel.onAddressSuggestionClick(suggestion.uri)
    }

    override fun onFavoriteAddressClick(info: AddressInfo) {
        hideKeyboard()
        viewModel.onFavoriteAddressClick(info)
    }

    private fun fillQuery(query: String?) {
        if (!query.isNullOrBlank()) {
            requireView().findViewById<EditText>(R.id.editText).setText(query)
        }
    }

    companion object {
        /**
         * The argument key for a query to prefill; it is read when each view is set up.
         */
        const val KEY_QUERY = "KEY_QUERY"
    }
}
