/*
 * Shows the master-pass code entry screen. onCreate builds the view model from the phone and mode
 * arguments and the hosting activity's router. A view-lifecycle observer binds the loading
 * indicator, and the continue button sends a locally valid code to the view model, which does the
 * check and navigation.
 */
package ru.elranor.android.masterpass.screens.verify

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kotlinx.android.synthetic.main.fragment_master_pass_validate.*
import livedata.subscribe
import ru.elranor.android.masterpass.MasterPassComponent
import ru.elranor.android.masterpass.screens.MasterPassActivity
import ru.elranor.android.masterpass.screens.MasterPassMode
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import toast.ToastManager
import viewmodels.createViewModel
import extensions.setOnClickAction

class MasterPassVerifyFragment : Fragment() {

    lateinit var viewModel: MasterPassVerifyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The component is fetched with the application context, and the manager is chosen by the
        // phone argument, which must be present or the !! throws.
        val masterPassComponent = MasterPassComponent.get(requireContext().applicationContext)
        (activity as? MasterPassActivity)?.let { activity ->
            viewModel = createViewModel(this, MasterPassVerifyViewModel::class.java, MasterPassVerifyViewModel.Factory(
                    masterPassManager = masterPassComponent.managerFor(requireArguments().getString(PHONE_KEY)!!),
                    router = activity.router,
                    toastManager = ToastManager(requireContext(), 1),
                    mode = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On API 33 and later the typed getSerializable overload is used, while
                        // older versions fall back to the untyped call with a safe cast; a missing
                        // or wrong-typed mode in either branch makes the !! throw.
                        requireArguments().getSerializable(MODE_KEY, MasterPassMode::class.java)
                    } else {
                        requireArguments().getSerializable(MODE_KEY) as? MasterPassMode
                    })!!
            ))
        }
        // Subscribing through viewLifecycleOwnerLiveData ties the loading binding to each view
        // instance, so a recreated view is bound again and a destroyed one is no longer updated; a
        // null owner, between views, is skipped.
        viewLifecycleOwnerLiveData.observe(this) { owner ->
            owner?.apply {
                viewModel.loading.subscribe(this) {
                    loadingView.setVisible(it)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tankerContinueBtn.setOnClickAction {
            // Only a code that passes the field's own validate() reaches the view model; otherwise
            // the click does nothing here.
            if (tankerOptEdit.validate()) {
                viewModel.onValidateClick(tankerOptEdit)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_master_pass_validate, container, false)

    companion object {

        // Argument keys read in onCreate for the phone and the MasterPassMode.
        private const val PHONE_KEY = "PHONE_KEY"
        private const val MODE_KEY = "MODE_KEY"
    }
}
