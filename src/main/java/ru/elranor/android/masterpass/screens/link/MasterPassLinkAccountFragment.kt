/*
 * Hosts the account-linking screen: when created it reads the user's phone from the arguments,
 * gets a manager for that phone from the MasterPass component, takes the router from the host
 * MasterPassActivity and builds the view model that does the linking. The view itself only
 * inflates a static layout.
 */
package ru.elranor.android.masterpass.screens.link

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.yandex.mobile.gasstations.R
import viewmodels.createViewModel

class MasterPassLinkAccountFragment : Fragment() {

    companion object

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first read in
     * onCreate.
     */
    private val masterPassSdk by lazy {
        MasterPassComponent.get(requireContext().applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The `!!` throws if the "KEY_USER_PHONE" argument is missing, and the cast on the next
        // line throws if the host activity is not a MasterPassActivity.
        val manager = masterPassSdk.managerFor(requireArguments().getString("KEY_USER_PHONE")!!)
        val router = (requireActivity() as MasterPassActivity).router
        // Creating the view model starts linking the account
        createViewModel(
            this,
            MasterPassLinkAccountViewModel::class.java,
            MasterPassLinkAccountViewModel.Factory(manager, router)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tanker_fragment_link_account, container, false)
    }
}
