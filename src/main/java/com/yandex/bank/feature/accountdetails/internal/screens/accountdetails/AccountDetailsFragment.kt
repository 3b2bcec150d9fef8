/*
 * Shows an account's details as a server-built DivKit screen. The view model is made from the
 * screen's params, and the view is bound by hand from a layout. Each state switches among the
 * DivKit view, the error view and a spinner. DivKit actions go to the view model's handleDeeplink,
 * and the error's button asks it to refresh.
 */
package com.yandex.bank.feature.accountdetails.internal.screens.accountdetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.widgets.common.ErrorView
import databinding.AccountDetailsBinding
import details.AccountDetailsState
import ru.yandex.mobile.gasstations.R

/**
 * The requisites of an account, as the server lays them out, with a retry when they fail to load.
 */
internal class AccountDetailsFragment(
    private val viewModelFactory: AccountDetailsViewModel.Factory
) : BaseMvvmFragment<AccountDetailsBinding, AccountDetailsState, AccountDetailsViewModel>(
    viewModelClass = AccountDetailsViewModel::class.java
) {

    private val params: AccountDetailsParams by lazyScreenParams()

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): AccountDetailsBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_account_details, container, false)
        // The root is cast to FrameLayout, which throws if the layout's root is any other view
        // type.
        return AccountDetailsBinding(
            view as FrameLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.divView),
            view.findViewById(R.id.errorView),
            view.findViewById(R.id.progress)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(fragmentBinding) {
            toolbar.setOnCloseButtonClickListener { router.exit() }
            divView.setActionHandler(viewModel::handleDeeplink)
            errorView.setPrimaryButtonOnClickListener(viewModel::refresh)
        }
    }

    override fun render(state: AccountDetailsState) = with(fragmentBinding) {
        // Data is set only when details exist; without them the view keeps its last data but is
        // hidden.
        state.details?.let { divView.setData(it.divData) }
        divView.isVisible = state.details != null
        errorView.render(state.error?.let { ErrorView.State(it) })
        // The spinner shows only while neither details nor an error is present, as on the first
        // load.
        progress.isVisible = state.details == null && state.error == null
    }
}
