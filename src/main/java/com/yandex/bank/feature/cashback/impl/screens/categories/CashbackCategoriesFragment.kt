/*
 * Shows the cashback category picker: the view model sends loading, content or error states, and
 * render applies them to the list, the progress group, the select button and the error view. Picks
 * made on this screen are kept in selectedList, which the adapter helper is given as its entities
 * and which its two callbacks read and fill. Each check or uncheck pushes a new selectedCount into
 * the view model state, so the selectable check can lock rows once maxCount is reached. Tapping
 * the select button posts a reload flag to the parent fragment manager and hands the picks to the
 * view model. One-off messages arrive as side effects and are shown in the snackbar.
 */
package com.yandex.bank.feature.cashback.impl.screens.categories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.fragmentParams
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.screens.categories.adapter.CashbackButtonState
import com.yandex.bank.feature.cashback.impl.screens.categories.adapter.SuggestedCategoryAdapterDelegatorsHelper
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.core.mvp.SideEffect
import androidx.core.os.bundleOf
import androidx.viewbinding.ViewBindings
import ru.yandex.mobile.gasstations.R
import adapters.DelegatesAdapter
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesViewState.ContentViewState
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesViewState.ErrorViewState
import com.yandex.bank.feature.cashback.impl.screens.categories.CashbackCategoriesViewState.LoadingViewState

/**
 * The view model comes from the injected factory, built from this fragment's screen params in
 * createViewModel.
 */
internal class CashbackCategoriesFragment(
    private val viewModelFactory: CashbackCategoriesViewModel.Factory,
) : BaseMvvmFragment<CashbackCategoriesBinding, CashbackCategoriesViewState, CashbackCategoriesViewModel>(
    true,
    viewModelClass = CashbackCategoriesViewModel::class.java
) {

    /**
     * Categories checked on this screen, in the order they were checked; cleared whenever a
     * loading state is rendered.
     */
    private val selectedList: ArrayList<CashbackSelectorCategoryEntity> = ArrayList()

    /**
     * onCategoryChecked first reports a cashback.category_clicked event whose result is selected
     * or unselected, then updates selectedList and recomputes selectedCount. isCategorySelectable
     * allows a row while selectedCount is below maxCount, or when its categoryId is already among
     * the local picks. Example: with maxCount 3 and selectedCount 3, only rows already in
     * selectedList stay selectable, so they can still be unchecked.
     */
    private val adapterDelegatorsHelper = SuggestedCategoryAdapterDelegatorsHelper(
        entities = selectedList,
        onCategoryChecked = { item, isSelected ->
            val model = viewModel
            val reporter = model.appAnalyticsReporter
            val result = if (isSelected) {
                AppAnalyticsReporter.CashbackCategoryClickedResult.SELECTED
            } else {
                AppAnalyticsReporter.CashbackCategoryClickedResult.UNSELECTED
            }
            val params = LinkedHashMap<String, Any?>(1)
            params["result"] = result.originalValue
            reporter.reporter.reportEvent("cashback.category_clicked", params)
            if (isSelected) {
                // Example: with two categories already selected in the state and this as the first
                // pick here, selectedCount becomes 2 + 1 = 3 after the add.
                selectedList.add(item)
            } else {
                // ArrayList.remove drops the first entry equal to item; if none matches, the list
                // stays unchanged and the count is recomputed as before.
                selectedList.remove(item)
            }
            val state = model.getState()
            val localSelectedCount = selectedList.size
            // Categories already selected in the state plus the ones picked on this screen
            val alreadySelectedCount = model.getState().categories.count { it.isSelected }
            model.setState(state.copy(selectedCount = alreadySelectedCount + localSelectedCount))
        },
        isCategorySelectable = { item ->
            val model = viewModel
            val availableSelect = model.getState().maxCount > model.getState().selectedCount
            availableSelect || selectedList.any { it.categoryId == item.categoryId }
        }
    )

    /**
     * AsyncDifferConfig diffs the item lists with the helper's diffCallback, and the two delegates
     * render the category rows and the headers.
     */
    private val adapter = DelegatesAdapter<CashbackCategoryItem>(
        AsyncDifferConfig.Builder(adapterDelegatorsHelper.diffCallback)
            .build(),
        adapterDelegatorsHelper.createSuggestedCategoryDelegate(),
        adapterDelegatorsHelper.createHeaderDelegate()
    )

    private val itemDecoration = CategoriesItemDecoration(adapter)

    override fun createViewModel(): CashbackCategoriesViewModel = viewModelFactory.create(
        fragmentParams<CashbackCategoriesScreenParams>()
    )

    /**
     * Inflates the layout without attaching it, then looks up each required child in a fixed
     * order. The binding is built and the recycler wired only when every child is found.
     * progressBackground and progressIndicator are checked for presence but are not kept in the
     * binding.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CashbackCategoriesBinding {
        val view = inflater.inflate(R.layout.bank_sdk_cashback_category_fragment, container, false)
        // Id of the first required child that is missing, reported below
        var missingId = R.id.cashbackRecycler
        val cashbackRecycler = ViewBindings.findChildViewById<RecyclerView>(view, R.id.cashbackRecycler)
        if (cashbackRecycler != null) {
            missingId = R.id.cashbackToolbar
            if (ViewBindings.findChildViewById<ToolbarView>(view, R.id.cashbackToolbar) != null) {
                missingId = R.id.error
                val error = ViewBindings.findChildViewById<ErrorView>(view, R.id.error)
                if (error != null) {
                    missingId = R.id.progressBackground
                    if (ViewBindings.findChildViewById<View>(view, R.id.progressBackground) != null) {
                        missingId = R.id.progressGroup
                        val progressGroup = ViewBindings.findChildViewById<Group>(view, R.id.progressGroup)
                        if (progressGroup != null) {
                            missingId = R.id.progressIndicator
                            if (ViewBindings.findChildViewById<CircularProgressIndicator>(
                                    view,
                                    R.id.progressIndicator
                                ) != null
                            ) {
                                missingId = R.id.selectButton
                                val selectButton =
                                    ViewBindings.findChildViewById<BankButtonView>(view, R.id.selectButton)
                                if (selectButton != null) {
                                    missingId = R.id.snackbar
                                    val snackbar = ViewBindings.findChildViewById<SnackbarView>(view, R.id.snackbar)
                                    if (snackbar != null) {
                                        val viewBinding = CashbackCategoriesBinding(
                                            view as ConstraintLayout,
                                            cashbackRecycler,
                                            error,
                                            progressGroup,
                                            selectButton,
                                            snackbar
                                        )
                                        // Change animations are switched off, so the payload
                                        // updates sent from render rebind rows in place instead of
                                        // crossfading them.
                                        cashbackRecycler.adapter = adapter
                                        (cashbackRecycler.itemAnimator as DefaultItemAnimator)
                                            .supportsChangeAnimations = false
                                        cashbackRecycler.addItemDecoration(itemDecoration)
                                        return viewBinding
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: if the toolbar is absent, missingId still holds cashbackToolbar, so that
        // resource name goes into the exception message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The parent receives the reload flag under the request key first; then the view model
        // gets selectedList itself as the picks to submit.
        binding.selectButton.setOnClickListener {
            parentFragmentManager.setFragmentResult(
                "request_key_cashback_selector",
                bundleOf("NEED_TO_RELOAD_KEY" to true)
            )
            viewModel.submitItems(selectedList)
        }

        // The error view's primary button retries by asking the view model to load the data again.
        binding.error.setPrimaryButtonOnClickListener {
            viewModel.loadData()
        }
    }

    /**
     * The progress group shows only while loading. In the loading state the list and button keep
     * whatever was last rendered; the picks made here are dropped, as the promo is loaded anew.
     */
    override fun render(viewState: CashbackCategoriesViewState) {
        val isLoading = viewState is LoadingViewState
        binding.progressGroup.visibility = if (isLoading) {
            View.VISIBLE
        } else {
            View.GONE
        }
        when (viewState) {
            is LoadingViewState -> selectedList.clear()
            is ContentViewState -> {
                // The range notified below runs from 0 to itemCount, so every row, headers
                // included, gets the CashbackButtonState payload.
                adapter.setItems(viewState.items)
                // The rows left unchecked are locked once the promo's count is reached.
                adapter.notifyItemRangeChanged(0, adapter.itemCount,
                    if (viewState.canSelectMore) CashbackButtonState.ENABLED else CashbackButtonState.DISABLED)
                // While isButtonLoading is set the button shows its loading state; otherwise it
                // shows the default state with buttonText.
                binding.selectButton.render {
                    if (viewState.isButtonLoading) {
                        BankButtonView.State.Loading
                    } else {
                        BankButtonView.State.Default(viewState.buttonText)
                    }
                }
            }
            is ErrorViewState -> binding.error.render(viewState.errorState)
        }
    }

    /**
     * Only ShowMessageSideEffect is handled; any other side effect is ignored.
     */
    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is ShowMessageSideEffect -> {
                // Drop the message that is currently shown before showing the new one
                val currentSnackbar = binding.snackbar
                currentSnackbar.job?.cancel(null)
                currentSnackbar.job = null
                currentSnackbar.hide(null)
                // The new message is shown for 1500 ms.
                binding.snackbar.show(sideEffect.text, duration = 1500L)
            }
        }
    }
}
