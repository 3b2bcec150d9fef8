/*
 * Lets the user edit an email address and save it through the business account manager's service,
 * then closes the screen through the router. onCreate builds the view model from the hosting
 * activity's router and manager and ties its loading flag to a touch-blocking overlay and the save
 * button's spinner. onViewCreated pre-fills the field from the "KEY_EMAIL" argument and keeps the
 * save button disabled until the text changes. It checks the address format before launching the
 * request in the view model's scope. Views are found through a per-view cache that onDestroyView
 * clears.
 */
package ru.elranor.android.sdk.navigator.view.views.businessaccount.email

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import clicks.throttleFirstClick as onThrottleClick
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import livedata.subscribe
import ru.elranor.android.sdk.navigator.view.views.businessaccount.BusinessAccountActivity
import ru.elranor.ui.TankerSpinnerButton
import ru.elranor.utils.extensions.setVisible
import ru.yandex.mobile.gasstations.R
import toast.ToastManager
import androidx.lifecycle.viewModelScope as modelScope
import androidx.core.widget.doAfterTextChanged
import viewmodels.getViewModel as closeableViewModel

internal class BusinessAccountEmailFragment : Fragment() {

    companion object

    private lateinit var viewModel: BusinessAccountEmailViewModel
    /**
     * Maps layout ids to found views; it is cleared in onDestroyView so that views of a destroyed
     * hierarchy are not reused.
     */
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Both lazy properties require the host activity to be a BusinessAccountActivity, and both are
     * first read in onCreate when the factory is built.
     */
    private val router by lazy {
        (requireActivity() as BusinessAccountActivity).routerInstance
    }
    private val manager by lazy {
        (requireActivity() as BusinessAccountActivity).manager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = closeableViewModel(
            this,
            BusinessAccountEmailViewModel::class.java,
            BusinessAccountEmailViewModel.Factory(router, manager)
        )
        // Subscribing per view lifecycle re-attaches the loading observer to each newly created
        // view and ties it to that view's lifetime.
        viewLifecycleOwnerLiveData.observe(this) { lifecycle ->
            lifecycle?.let {
                viewModel.loading.subscribe(it) { isLoading ->
                    (findCachedView(R.id.blockTouchView) as FrameLayout).setVisible(isLoading)

                    (findCachedView(R.id.saveBtn) as TankerSpinnerButton).loading = isLoading
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tanker_fragment_business_account_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pre-filling runs before the text listener is attached, so the initial value does not
        // enable the save button.
        requireArguments().getString("KEY_EMAIL")?.let {
            (findCachedView(R.id.emailEt) as EditText).setText(it, TextView.BufferType.EDITABLE)
        }

        (findCachedView(R.id.emailEt) as EditText).doAfterTextChanged {
            (findCachedView(R.id.saveBtn) as TankerSpinnerButton).isEnabled = true
        }

        (findCachedView(R.id.saveBtn) as TankerSpinnerButton).isEnabled = false

        (findCachedView(R.id.saveBtn) as TankerSpinnerButton).onThrottleClick {
            (findCachedView(R.id.emailEt) as EditText).text
                ?.let { e ->
                    if (e.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(e).matches()) {
                        // The text is copied now, so edits made while the request runs do not
                        // change the value sent.
                        val email = e.toString()
                        val toastManager = ToastManager(requireContext())
                        // The view model scope outlives the view, so a request started before a
                        // rotation still finishes, and the new view observes its loading value.
                        viewModel.modelScope.launch {
                            runCatching {
                                viewModel.loading.value = true
                                viewModel.manager.service.setEmail(email)
                            }
                                .onSuccess {
                                    viewModel.manager.forceUpdate()
                                    viewModel.router.close()
                                }
                                .onFailure {
                                    // runCatching also catches cancellation, so a cancelled
                                    // request shows no toast but still reaches the loading reset
                                    // below.
                                    if (it !is CancellationException) {
                                        toastManager.show(R.string.tanker_car_info_search_generic_error_text)
                                    }
                                }
                            // Runs after both success and failure, so the overlay and spinner are
                            // cleared either way.
                            viewModel.loading.value = false
                        }
                    }
                }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    // Looks up a view of the fragment's layout, remembering only views that were found.
    fun findCachedView(resId: Int): View? {
        var cached = viewCache[resId]
        if (cached == null) {
            // A missing view returns null without being cached, so a later call looks it up again.
            cached = view?.findViewById<View>(resId) ?: return null
            viewCache[resId] = cached
        }
        return cached
    }
}
