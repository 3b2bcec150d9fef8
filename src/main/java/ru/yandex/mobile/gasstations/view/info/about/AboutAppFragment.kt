package ru.yandex.mobile.gasstations.view.info.about

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import java.io.Serializable
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_about_app.*
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import ru.elranor.android.sdk.navigator.models.data.UserProfileInformation
import ru.elranor.recycler.DividerItemDecoration as DividerDecoration
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.view.adapter.viewholders.info.InfoItemViewHolder
import ru.yandex.mobile.gasstations.view.info.InfoActivity

import android.webkit.URLUtil
import drawables.getDrawableCompat
import recycler.AddressListAdapter as DelegatesAdapter
import screens.ExternalLinkScreen as ExternalUrlScreen
import screens.WebScreen as WebViewScreen
import viewmodel.ViewModelFactoryAdapter as ProviderViewModelFactory
import viewmodels.obtainViewModel

class AboutAppFragment : Fragment() {

    companion object {
        /**
         * Reads the list stored under KEY_ITEMS, using the typed getter on API 33+ and the older
         * one below; it throws if the key is absent, and the cast to the list type is unchecked.
         */
        fun readItems(bundle: Bundle): List<UserProfileInformation.Item> {
            // Для Android 13+ (API 33) безопасно читаем Serializable
            val serializable = if (Build.VERSION.SDK_INT >= 33) {
                bundle.getSerializable("KEY_ITEMS", Serializable::class.java)
            } else {
                // Для Android 12 и ниже — используем deprecated метод
                @Suppress("DEPRECATION")
                bundle.getSerializable("KEY_ITEMS")
            }
            @Suppress("UNCHECKED_CAST")
            return serializable!! as List<UserProfileInformation.Item>
        }
    }

    /**
     * Counts taps on the icon since the last toast; it lives on the fragment, so the count
     * survives view recreation.
     */
    var viewCount = 0

    lateinit var viewModel: AboutAppViewModel

    /**
     * Created once per fragment and reused by every new view; the map registers one view holder
     * factory, under key 9, whose click handler routes each tapped item.
     */
    private val recyclerAdapter by lazy {
        DelegatesAdapter(
            mapOf(
                9 to InfoItemViewHolder.Factory(layoutInflater) { item ->
                    with(viewModel) {
                        when {
                            // The key check runs first, so an item with key apps goes to a store
                            // page even if its type is ExternalLink.
                            item.key == "apps" -> {
                                router.navigateTo(
                                    ExternalUrlScreen(
                                        when (appAvailabilityProvider.isHuaweiAppGalleryAvailable.value) {
                                            true -> "https://appgallery.huawei.com/#/tab/appdetailCommon%7CAPP_ID%7Cautomore%7Cdoublecolumncardwithstar%7C903547"
                                            false -> "https://play.google.com/store/apps/dev?id=DEVELOPER_ID"
                                        }
                                    )
                                )
                            }

                            item.type == UserProfileInformation.Type.ExternalLink -> {
                                item.value
                                    ?.takeIf { value -> value.isNotBlank() }
                                    ?.let { router.navigateTo(ExternalUrlScreen(it)) }
                            }
                            else -> {
                                // Other items open in the in-app web screen, titled with the item
                                // title, only when the value is an http or https URL; null, blank
                                // or other values, such as mailto:x, do nothing.
                                item.value
                                    ?.takeIf { value -> value.isNotBlank() && URLUtil.isNetworkUrl(value) }
                                    ?.let { router.navigateTo(WebViewScreen(it, item.title)) }
                            }
                        }
                    }
                }
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requires the host to be InfoActivity; any other host throws ClassCastException here.
        val aboutAppComponentFactory = (requireActivity() as InfoActivity).componentLazy.value.aboutAppComponentFactory()
        val items = readItems(requireArguments())
        val viewModelProvider = aboutAppComponentFactory.create(this, items).viewModelProvider
        // Set before super.onCreate, so viewModel is ready before any later callback or click
        // reads it.
        viewModel = obtainViewModel(
            this,
            AboutAppViewModel::class.java,
            ProviderViewModelFactory(viewModelProvider)
        )

        super.onCreate(savedInstanceState)

        // Collection is bound to each view's lifecycle scope, so it stops when the view is
        // destroyed and starts again for the next one; the state flow replays its current list to
        // the adapter.
        viewLifecycleOwnerLiveData.observe(this) { lifecycleOwner ->
            if (lifecycleOwner != null) {
                viewModel.itemsState.onEach {
                    recyclerAdapter.submitList(it)
                }.launchIn(lifecycleOwner.lifecycleScope)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.onBackClick = { viewModel.router.back() }
        version.text = getString(R.string.gas_version) + " 3.42.1 (31054)"
        // Replaces %year% in any letter case with the current year; copy and icon are nullable, so
        // a layout without them skips these steps.
        copy?.text = getString(R.string.gas_copy).replace("%year%", Calendar.getInstance().get(Calendar.YEAR).toString(), ignoreCase = true)
        // Build info is shown after five taps on the icon
        icon?.setOnClickListener {
            viewCount++
            if (viewCount == 5) {
                Toast.makeText(
                    requireContext(),
                    "Version Name: 3.42.1\nVersion Code: 31054",
                    Toast.LENGTH_SHORT
                ).show()
                viewCount = 0
            }
        }
        recyclerView.apply {
            // List changes from submitList are applied without item animations.
            itemAnimator = null
            adapter = recyclerAdapter
            // A divider is added once per view; each new view has a fresh RecyclerView, so
            // dividers do not stack.
            addItemDecoration(DividerDecoration(
                getDrawableCompat(context, R.drawable.tanker_divider_vertical)
            ))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return layoutInflater.inflate(R.layout.fragment_about_app, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
