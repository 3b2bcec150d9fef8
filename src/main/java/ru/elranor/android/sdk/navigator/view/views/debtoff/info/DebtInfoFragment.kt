/*
 * Shows a bottom sheet with the user's debt, driven by a DebtInfoViewModel built from the hosting
 * DebtOffActivity's component. The view model's state is observed for each view lifecycle, which
 * switches among the loading, error, loaded and no-debt views and puts the formatted sum into the
 * title. Button clicks are throttled. Order info and pay open a list when there are several
 * orders, or act on the single order. Support opens the SDK support screen, close dismisses the
 * sheet, and retry on the error view reloads the data.
 */
package ru.elranor.android.sdk.navigator.view.views.debtoff.info

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import injection.DebtInfoViewModelProvider
import injection.DebtOffDependencies
import dialogs.BaseBottomDialogFragment as BaseBottomSheetDialogFragment
import metrics.Dimens
import format.formatWithCurrency as withCurrency
import viewmodel.ViewModelFactoryAdapter
import kotlinx.android.synthetic.main.tanker_dialog_debt.*
import clicks.throttleFirstClick as setOnClickDebounceListener
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.navigation.DebtOrdersListScreen
import ru.elranor.android.sdk.navigator.view.views.debtoff.DebtOffActivity
import ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list.DebtListLaunchMode
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.elranor.utils.extensions.toggleVisibility
import viewmodels.getViewModel as obtainViewModel
import listeners.DialogDismissListener as DismissListener
import livedata.subscribe as observeWith
import ru.yandex.mobile.gasstations.R

class DebtInfoFragment :
    BaseBottomSheetDialogFragment() {

    companion object {
        const val defaultValue = 0
    }

    private lateinit var viewModel: DebtInfoViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.createBottomDialog(savedInstanceState).also {
            // Sets the sheet height to 350 dp in pixels. For example, a density of 2.0 gives 700
            // px.
            it.setSheetHeight((350f * Dimens.density).toInt())
        }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).also {
            // Uses the same 350 dp height as onCreateDialog, so both ways of building the dialog
            // give the same sheet.
            it.setSheetHeight((350f * Dimens.density).toInt())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Works only inside DebtOffActivity. Another host, or dependencies that are not
        // DebtOffDependencies, makes these casts throw.
        val component = (requireActivity() as DebtOffActivity).component
        val dependencies = component.debtInfoDependencies() as DebtOffDependencies
        val viewModelProvider = DebtInfoViewModelProvider(
            dependencies.parentComponent,
            this
        ).viewModelProvider
        // The view model is scoped to this fragment and created through the adapter around the
        // provider from the parent component.
        viewModel = obtainViewModel(this, DebtInfoViewModel::class.java, ViewModelFactoryAdapter(viewModelProvider))

        // Observation is started from onCreate but bound to each view lifecycle, so a recreated
        // view gets its own subscription. A null owner means there is no view at the moment.
        viewLifecycleOwnerLiveData.observe(this) { viewLifecycleOwner ->
            if (viewLifecycleOwner != null) {
                // Each state shows at most one of the four views and hides the others. A state
                // outside these four hides them all.
                viewModel.state.observeWith(viewLifecycleOwner) { state ->
                    loadingView.toggleVisibility((state is DebtInfoViewModel.UiState.Loading))
                    errorView.toggleVisibility((state is DebtInfoViewModel.UiState.Failed))
                    debtInfoView.toggleVisibility((state is DebtInfoViewModel.UiState.Loaded))
                    debtSuccessCancelView.toggleVisibility((state is DebtInfoViewModel.UiState.NoDebt))
                    (state as? DebtInfoViewModel.UiState.Loaded)?.debt?.let { debtInfo ->
                        // The title template holds a "<sum>" placeholder for the formatted debt
                        titleTv.text = getString(R.string.tanker_debt_title_sum)
                            .replace(
                                "<sum>",
                                debtInfo.total.debtSum.withCurrency(debtInfo.total.currencySymbol),
                                false
                            )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tanker_dialog_debt, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dismissal is reported through DismissListener built with this fragment.
        dialog?.setOnDismissListener(DismissListener(this))

        orderInfoBtn.setOnClickDebounceListener {
            // Several orders open the list, a single one opens its details
            val items = viewModel.debtInfo?.items?.takeIf { it.size > 1 }
            // A null or empty item list falls through to the else branch, where firstOrNull finds
            // nothing, so the click does nothing. With exactly one item, the details of that order
            // open with the Debt source.
            if (items != null) {
                viewModel.router.navigateTo(DebtOrdersListScreen(items, DebtListLaunchMode.View))
            } else {
                viewModel.debtInfo?.items?.firstOrNull()?.let { item ->
                    viewModel.router.openOrderDetails(item.order.id, OrderHistorySource.Debt)
                }
            }
        }

        supportBtn.setOnClickDebounceListener {
            TankerSdk.openSupport(String())
        }

        payBtn.setOnClickDebounceListener {
            // With no debt info or no items, the click is ignored.
            val items = viewModel.debtInfo?.items?.takeIf { it.isNotEmpty() }
                ?: return@setOnClickDebounceListener
            // For example, three items log the list opening and show the list in DebtOff mode,
            // while one item is paid directly.
            if (items.size > 1) {
                viewModel.onPayListOpened()
                viewModel.router.navigateTo(DebtOrdersListScreen(items, DebtListLaunchMode.DebtOff))
            } else {
                val item = items.firstOrNull() ?: return@setOnClickDebounceListener
                // A single order without paymentSdk cannot be paid from here, so nothing happens.
                val paymentSdk = item.paymentSdk ?: return@setOnClickDebounceListener
                viewModel.toDebtOff(item.order.id, paymentSdk)
            }
        }

        closeBtn.setOnClickDebounceListener {
            // Dismissing runs the listener set at the start of onViewCreated.
            dialog?.dismiss()
        }

        // Retry asks the view model to load again, and the new state then arrives through the
        // observer set up in onCreate.
        errorView.onRetryClick = {
            viewModel.loadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
