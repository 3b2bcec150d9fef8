/*
 * Shows the info menu as a list by pushing the view model's infoItems flow into a shared adapter.
 * Item clicks are logged and then routed by item type to a web screen, an external link, a submenu
 * or the store page. The fragment builds its view model from the host activity's component in
 * onCreate. The lazily made adapter survives view recreation, while each new view gets its own
 * collection of the flow.
 */
package ru.yandex.mobile.gasstations.view.info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import viewmodel.ViewModelFactoryAdapter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import modules.InfoFragmentModule
import screens.ExternalLinkScreen
import screens.SubMenuScreen
import viewholders.HeaderViewHolder
import viewholders.SpacerViewHolder
import contextutils.getDrawableCompat
import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.recycler.DividerItemDecoration
import ru.elranor.ui.TankerToolbar
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.adapter.viewholders.info.InfoItemViewHolder
import screens.WebScreen
import viewmodels.obtainViewModel
import infograph.InfoComponentImpl
import component.InfoFragmentComponentImpl
import items.SeparatorItem
import urls.isHttpsScheme
import recycler.AddressListAdapter

class InfoFragment : Fragment() {

    lateinit var viewModel: InfoViewModel

    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The host must be InfoActivity whose component is an InfoComponentImpl. Any other host
        // throws ClassCastException.
        val component = (activity as InfoActivity).componentLazy.value as InfoComponentImpl
        // A fragment-level component is built over the activity's app component to supply the view
        // model provider, which the adapter below wraps as a ViewModel factory.
        val provider = InfoFragmentComponentImpl(component.appComponent, InfoFragmentModule(), this).viewModelProvider
        val factory = ViewModelFactoryAdapter(provider)
        viewModel = obtainViewModel(this, InfoViewModel::class.java, factory)

        super.onCreate(savedInstanceState)

        // The observer runs for every new view lifecycle. The collection is launched in that
        // view's lifecycleScope, so it is cancelled when the view is destroyed and started again
        // for the next one.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {
                viewModel.infoItems.onEach {
                    recyclerAdapter.value.submitList(it)
                }.launchIn(viewLifecycleOwner.lifecycleScope)
            }
        }
    }

    /**
     * Created on first access, from onViewCreated or the first emission, so layoutInflater is read
     * only once the fragment is attached. Each integer key maps to one view holder factory.
     */
    private val recyclerAdapter: Lazy<AddressListAdapter> = lazy {
        AddressListAdapter(
            mapOf(
                9 to InfoItemViewHolder.Factory(
                    inflater = layoutInflater,
                    onItemClick = onClick@{ item ->

                        viewModel.logger.reportEvent("menu-open", mapOf("info" to item.key))

                        // Every click is logged with the item key before this dispatch, including
                        // clicks that end up ignored.
                        when (item.type) {
                            UserProfileInformation.Type.FeedbackStore -> {
                                // The store's page opens in the app market when that is installed.
                                val url = if (viewModel.appAvailabilityProvider.isHuaweiAppGalleryAvailable.value) {
                                    "appmarket://details?id=ru.yandex.mobile.gasstations"
                                } else {
                                    "https://play.google.com/store/apps/details?id=ru.yandex.mobile.gasstations"
                                }
                                viewModel.router.navigateTo(ExternalLinkScreen(url))
                            }

                            UserProfileInformation.Type.AboutApplication -> {
                                // A missing or empty subItems list leaves the click with no
                                // effect.
                                val items = item.subItems ?: return@onClick
                                if (items.isEmpty()) return@onClick
                                viewModel.router.navigateTo(SubMenuScreen(items))
                            }

                            UserProfileInformation.Type.InternalLink,
                            UserProfileInformation.Type.Unknown,
                            null,
                            -> {
                                // Only a non-blank https value opens in the in-app web screen,
                                // titled with the item title, and anything else is ignored.
                                val url = item.value.takeIf { !it.isNullOrBlank() && it.isHttpsScheme() }
                                    ?: return@onClick
                                viewModel.router.navigateTo(WebScreen(url = url, title = item.title))
                            }

                            UserProfileInformation.Type.ExternalLink -> {
                                // External links need only a non-blank value, with no scheme
                                // check.
                                val url = item.value.takeIf { !it.isNullOrBlank() } ?: return@onClick
                                viewModel.router.navigateTo(ExternalLinkScreen(url))
                            }
                        }
                    },
                ),
                8 to HeaderViewHolder.Factory(inflater = layoutInflater),
                7 to SpacerViewHolder.Factory(inflater = layoutInflater),
            ),
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // With no item animator, list updates from submitList are applied without animation.
            itemAnimator = null
            adapter = recyclerAdapter.value
            addItemDecoration(
                DividerItemDecoration(
                    divider = context.getDrawableCompat(R.drawable.tanker_divider_vertical),
                    // A divider goes only between two neighbouring items that are not separators.
                    predicate = DividerItemDecoration.Mode.Predicate {
                        // For items [A, B, separator, C], index 0 gets a divider, but index 1 does
                        // not because the next item is a separator. Index 2 is itself a separator,
                        // and index 3 is the last index. So -1 and the last index never get a
                        // divider.
                        it > -1 &&
                            it < recyclerAdapter.value.items.lastIndex &&
                            recyclerAdapter.value.items[it] !is SeparatorItem &&
                            (it + 1 < recyclerAdapter.value.items.size) &&
                            recyclerAdapter.value.items[it + 1] !is SeparatorItem
                    },
                ),
            )
        }
        // The toolbar back button exits through the router, like the activity's back press.
        view.findViewById<TankerToolbar>(R.id.toolbar).onBackClick = {
            viewModel.router.exit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
