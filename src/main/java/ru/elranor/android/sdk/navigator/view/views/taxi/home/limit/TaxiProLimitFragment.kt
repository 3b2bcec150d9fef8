/*
 * Shows a bottom-sheet dialog where the user sees and submits a limit amount. onCreate builds the
 * view model from the hosting TaxiProHomeActivity's component. Whenever a view lifecycle exists,
 * it collects the view model's state flow and maps each state onto the content, loading and error
 * views, filling the input with the loaded limit. onViewCreated wires retry to loadData and the
 * save button to onSetLimitClick with the typed text. The view model is assigned in onCreate,
 * before any view exists, so both paths can rely on it.
 */
package ru.elranor.android.sdk.navigator.view.views.taxi.home.limit

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import dialogs.BaseBottomDialogFragment as TankerBottomDialogFragment
import clicks.onClick
import di.TaxiProHomeComponent
import di.TaxiProLimitComponent
import viewmodel.ViewModelFactoryAdapter as ViewModelFactory
import kotlinx.android.synthetic.main.tanker_fragment_taxi_limit.*
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ru.elranor.android.sdk.navigator.data.network.exception.RefuellerShiftException.StationNotFound
import ru.elranor.android.sdk.navigator.data.network.exception.TankerApiException
import ru.elranor.android.sdk.navigator.models.data.Taximeter
import ru.elranor.android.sdk.navigator.view.views.SessionState as SessionState2
import ru.elranor.android.sdk.navigator.view.views.taxi.home.TaxiProHomeActivity
import ru.elranor.utils.extensions.hideKeyboard
import ru.elranor.utils.extensions.showIf
import ru.yandex.mobile.gasstations.R
import viewmodels.obtainViewModel as getViewModel

internal class TaxiProLimitFragment : TankerBottomDialogFragment() {

    /**
     * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: TaxiProLimitViewModel

    /**
     * The sheet wraps its content, and the window resizes when the soft keyboard opens, so the
     * input stays reachable while typing.
     */
    override fun createBottomDialog(savedInstanceState: Bundle?) = super.createBottomDialog(savedInstanceState).apply {
        setSheetHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        val param = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        window?.setSoftInputMode(param)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Throws ClassCastException if the host is not TaxiProHomeActivity or its component is not
        // a TaxiProHomeComponent.
        val sdkComponent = (activity as TaxiProHomeActivity).component as TaxiProHomeComponent

        val provider = TaxiProLimitComponent(sdkComponent.rootComponent, this).provider
        // The view model is created before super.onCreate.
        viewModel = getViewModel(this, TaxiProLimitViewModel::class.java, ViewModelFactory(provider))
        super.onCreate(savedInstanceState)


        // Each new view gets its own collector in that view's lifecycleScope, which is cancelled
        // when the view is destroyed; null owners are skipped.
        viewLifecycleOwnerLiveData.observe(this, Observer {
            it?.let {
                it.lifecycleScope.launch {
                    // collectLatest cancels work on a previous state once a newer one arrives.
                    viewModel.state.collectLatest {
                        val isContent = it is SessionState2.ContentState
                        val content = it as? SessionState2.ContentState
                        val limit = content?.data as? Taximeter.Limit

                        // Only a content state carrying a Taximeter.Limit rewrites the input, so
                        // other states leave earlier text in place.
                        if (null != limit) {
                            val et = sumInputEt
                            // Keep only digits and the decimal comma, then use a dot as the separator
                            val clearLimit = limit.limit.filter { char -> char.isDigit() || char == ',' }
                            // For example, "1 234,50" filters to "1234,50" and then becomes
                            // "1234.50".
                            et.setText(clearLimit.replace(',', '.'), TextView.BufferType.EDITABLE)
                            hintTv.setText(limit.hint)

                            // The hint is hidden when it is null or blank.
                            hintTv.showIf(
                                !limit.hint.isNullOrBlank()
                            )
                        }

                        val errors = it as? SessionState2.Error

                        val isError = it is SessionState2.Error
                        errors?.error?.let {
                            // Known exception types get specific strings, and every other error
                            // falls back to the generic unknown-error message.
                            val message = when (it) {
                                is TankerApiException.ConnectionFailed -> requireContext().getString(
                                    R.string.tanker_error_connect
                                )
                                is TankerApiException.ServiceUnavailableError -> requireContext().getString(
                                    R.string.tanker_internal_server_error
                                )
                                is TankerApiException.UnauthorisedRequestError -> requireContext().getString(
                                    R.string.tanker_unauthorised_error
                                )
                                is StationNotFound -> requireContext().getString(
                                    R.string.tanker_refueller_station_not_found
                                )
                                else -> requireContext().getString(
                                    R.string.tanker_alert_unknown_message_error
                                )
                            }
                            // The message is set only when the error is non-null, so an Error
                            // state without one keeps the previous text.
                            errorView
                                .message = message
                        }

                        // Visibility is recomputed on every state, and a state that is neither
                        // content, loading nor error hides all three views.
                        contentView
                            .showIf(isContent)

                        loadingView.showIf(
                            it is SessionState2.Loading
                        )

                        errorView.showIf(
                            isError
                        )
                    }
                }
            }
        })
    }

    override fun onViewCreated(view: View, s: Bundle?) {
        super.onViewCreated(view, s)

        // A retry reloads through the view model, and its result comes back through the same state
        // flow.
        errorView
            .onRetryClick = {
                viewModel.loadData()
            }

        saveBtn.onClick {
            // The keyboard is closed first, and the raw input text is passed on without any checks
            // here.
            sumInputEt.hideKeyboard()
            viewModel.onSetLimitClick(sumInputEt.text.toString())
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createBottomDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.tanker_fragment_taxi_limit, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
