/*
 * Runs the business-account settings screen. onCreate builds the view model from the host
 * BusinessAccountActivity's router and manager and the SDK settings service, then binds the email,
 * account name and saving state to views each time a view lifecycle starts. onViewCreated adds a
 * text watcher that shows the save button once the typed name differs from the current one, and
 * routes clicks to the router or the view model. The watcher is kept so onDestroyView can detach
 * it.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ru.elranor.android.sdk.navigator.di.SdkComponent

import watcher.TextWatchers.ChangeWatcher

import toast.ToastManager

import kotlinx.android.synthetic.main.tanker_fragment_business_account_settings.*

import livedata.observe as observeValue

import clicks.onClick

import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.android.sdk.navigator.view.views.businessaccount.ScreenSource
import ru.elranor.utils.extensions.hideKeyboard
import ru.elranor.utils.extensions.setVisible
import ru.elranor.utils.extensions.show

import viewmodels.getViewModel as viewModelFor

import ru.yandex.mobile.gasstations.R

import screens.EmailClickEvent
import screens.MoneyLimitClickEvent

class BusinessAccountSettingsFragment : Fragment() {

    companion object

    /**
     * The host must be a BusinessAccountActivity, or the cast throws on first use.
     */
    private val router by lazy {
        (requireActivity() as BusinessAccountActivity).routerInstance
    }

    private val manager by lazy {
        (requireActivity() as BusinessAccountActivity).manager
    }

    private val tankerSdkComponent get() = (TankerSdk.sdkComponent as SdkComponent)

    private lateinit var viewModel: BusinessAccountSettingsViewModel

    /**
     * Holds the watcher added in onViewCreated so onDestroyView can remove the same instance.
     */
    private var textWatcher: ChangeWatcher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = viewModelFor(this,
            BusinessAccountSettingsViewModel::class.java, BusinessAccountSettingsViewModel.ViewModelFactory(
                router = router,
                accountManager = manager,
                toastManager = ToastManager(requireContext()),
                settingsService = tankerSdkComponent.settingsService
            )
        )

        // Observing from onCreate attaches the observers once per view instance; the owner is null
        // once the view is gone, so the early return skips binding.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            viewLifecycleOwner ?: return@observe
            viewModel.email.observeValue(viewLifecycleOwner) { email ->
                emailView.setTitle(email)
            }
            viewModel.accountName.observeValue(viewLifecycleOwner) { accountName ->
                nameEt.setText(accountName, TextView.BufferType.EDITABLE)
            }
            viewModel.isSaving.observeValue(viewLifecycleOwner) { isSaving ->
                saveBtn.loading = isSaving
                blockTouchView.setVisible(isSaving)
                // blockTouchView and saveBtn are visible only while isSaving is true.
                saveBtn.setVisible(isSaving)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.tanker_fragment_business_account_settings, container, false)

    override fun onDestroyView() {
        // Runs before super.onDestroyView, while nameEt can still be reached.
        nameEt.removeTextChangedListener(textWatcher)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppCompatActivity)?.setTitle("Настройки")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the save button once the entered name differs from the current one
        val watcher = ChangeWatcher {
            // A null accountName never equals the text, so any input then shows the button; this
            // watcher only shows it and never hides it.
            if (it.toString() != viewModel.accountName.value) {
                saveBtn.show()
            }
        }
        nameEt.addTextChangedListener(watcher)
        textWatcher = watcher
        emailView.onClick {
            viewModel.router.route(EmailClickEvent(email = viewModel.email.value))
        }
        saveBtn.onClick {
            // Null or blank text, such as "   ", ends the click without hiding the keyboard or
            // saving.
            val name = nameEt.text
                ?.takeIf { it.isNotBlank() } ?: return@onClick
            nameEt.hideKeyboard()
            viewModel.onSaveTitleClick(name.toString())
        }
        moneyLimitView.onClick {
            viewModel.router.route(MoneyLimitClickEvent(title = "Лимиты", ScreenSource.Settings))
        }
    }
}
