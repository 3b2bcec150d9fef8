/*
 * Shows the merged SDK configuration as a preferences screen. The store comes from
 * SdkConfigurationComponent, and the view model comes from that component's provider factory.
 * While the view is started, the screen copies each configuration emitted by the view model's
 * provider into three text preferences held by SdkConfigurationFragmentController. The base
 * class's onCreatePreferences must run before the controller sets up summaries, so that the
 * preferences it looks up are already built.
 */
package com.yandex.plus.home.configuration.impl.presentation.fragments

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import base.BaseConfigurationFragment
import com.yandex.plus.home.configuration.api.SdkConfigurationComponent
import datastore.ConfigurationStore
import kotlinx.coroutines.launch
import viewmodel.ConfigurationViewModel

class MergedSdkConfigurationFragment : BaseConfigurationFragment() {

    private val configurationViewModel by viewModels<ConfigurationViewModel> {
        SdkConfigurationComponent.viewModelProviderFactory.value
    }

    private val fragmentController = SdkConfigurationFragmentController(this)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        fragmentController.updateSummaries()
    }

    /**
     * Gives the base class the single merged store shared through SdkConfigurationComponent,
     * instead of a store owned by this screen.
     */
    override fun getMergedConfigurationDataStore(): ConfigurationStore {
        return SdkConfigurationComponent.mergedConfigurationDataStore
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // This is tied to the view's lifecycle. Collection stops when the view goes below
            // STARTED and restarts from a fresh collect when it returns, so no preference is
            // written while the view is stopped or after it is destroyed.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                configurationViewModel.configurationProvider.getConfigurationFlow().collect {
                    // Null fields are shown as fixed fallbacks, and the numbers are written as
                    // text: a null readyMessageTimeout gives "10000".
                    fragmentController.plusHomeBaseUrlPreference.text =
                        it.plusHomeBaseUrl ?: "https://plus.yandex.net/home/"
                    fragmentController.readyMessageTimeoutPreference.text =
                        (it.readyMessageTimeout ?: 10000).toString()
                    fragmentController.animationDurationPreference.text =
                        (it.animationDuration ?: 200).toString()
                }
            }
        }
    }

    companion object
}
