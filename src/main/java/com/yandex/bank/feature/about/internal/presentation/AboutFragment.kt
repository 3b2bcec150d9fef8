/*
 * Shows the About screen: a menu list, a coin image, a license line and an optional version label.
 * createBinding inflates the layout and checks the required child views by hand, render pushes
 * each AboutViewAction state into the adapter and views, and consumeSideEffect opens OpenUri
 * targets in another activity. Taps on list items go straight to the view model's deeplink
 * resolver.
 */
package com.yandex.bank.feature.about.internal.presentation

import contract.AboutViewAction
import contract.AboutViewCommand
import entities.AboutItem
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.utils.loadImage
import com.yandex.bank.core.utils.text.toCharSequence
import databinding.AboutViewBinding
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.mvp.SideEffect
import java.util.Calendar
import javax.inject.Provider

internal class AboutFragment(
    val aboutViewModelProvider: Provider<AboutViewModel>
) : BaseMvvmFragment<AboutViewBinding, AboutViewAction, AboutViewModel>(viewModelClass = AboutViewModel::class.java) {

    /**
     * The lambda reads viewModel only when an item is tapped, after the view model has been
     * created.
     */
    private val adapter = ListDelegationAdapter<List<AboutItem>>(
        aboutViewItemAdapterDelegate { item ->
            viewModel.aboutFeatureDeeplinkResolver.handle(item.action)
        }
    )

    override fun createBinding(layoutInflater: LayoutInflater, container: ViewGroup?): AboutViewBinding {
        val view = layoutInflater.inflate(R.layout.bank_sdk_screen_about, container, false)
        // Id of the first required view that is missing, reported in the exception below
        var missingId = R.id.coinImage
        // missingId is advanced before each lookup, so the thrown message names the first absent
        // view; for example, with coinImage and license present but menuRecycler absent, it
        // reports the menuRecycler resource name.
        val coinImage = ViewBindings.findChildViewById<ImageView>(view, R.id.coinImage)
        if (coinImage != null) {
            missingId = R.id.license
            val license = ViewBindings.findChildViewById<TextView>(view, R.id.license)
            if (license != null) {
                missingId = R.id.menuRecycler
                val menuRecycler = ViewBindings.findChildViewById<RecyclerView>(view, R.id.menuRecycler)
                if (menuRecycler != null) {
                    missingId = R.id.project
                    // project and title must exist but are not kept in the binding.
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.project) != null) {
                        missingId = com.yandex.passport.R.id.title
                        if (ViewBindings.findChildViewById<TextView>(view, com.yandex.passport.R.id.title) != null) {
                            missingId = R.id.version
                            val version = ViewBindings.findChildViewById<TextView>(view, R.id.version)
                            if (version != null) {
                                // The root is cast to ConstraintLayout; any other root type throws
                                // ClassCastException.
                                return AboutViewBinding(view as ConstraintLayout, coinImage, license, menuRecycler, version)
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * On each state the whole item list is replaced and every row refreshed, and the coin click
     * listener is attached again.
     */
    override fun render(state: AboutViewAction) {
        fragmentBinding.apply {
            adapter.items = state.items
            adapter.notifyDataSetChanged()

            loadImage(state.imageModel, coinImage)

            coinImage.setOnClickListener(CoinImageClickListener(this@AboutFragment, this, 0))

            // A null versionName hides the label instead of showing empty text.
            state.versionName?.let { versionName ->
                version.setText(versionName.toCharSequence(requireContext()))
            } ?: kotlin.run {
                version.visibility = View.GONE
            }
        }
    }

    override fun createViewModel(): AboutViewModel {
        return aboutViewModelProvider.get()
    }

    override fun consumeSideEffect(command: SideEffect) {
        when (command) {
            is AboutViewCommand.OpenUri -> {
                // Only OpenUri is handled; any other side effect is ignored.
                startActivity(Intent(Intent.ACTION_VIEW, command.uri))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is attached once here; render then only swaps its items.
        fragmentBinding.menuRecycler.adapter = adapter
        // appName holds the current calendar year as text and fills the license string's format
        // argument.
        val appName = Calendar.getInstance()
            .get(Calendar.YEAR)
            .toString()
        fragmentBinding.license.text =
            requireContext().getString(R.string.bank_sdk_settings_bank_title, appName)
    }
}
