/*
 * Draws one savings account from the view model's state: its title, balance, goal, up to two
 * buttons and a list of widgets. Taps on buttons and widgets hand their links to the view model,
 * which opens them, and the error view's button loads the account again. The binding is built by
 * hand in createBinding, so the layout must hold each of those ids under a FrameLayout root.
 */
package com.yandex.bank.feature.savings.internal.screens.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.view.isVisible
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountButtonEntity
import com.yandex.bank.feature.savings.internal.screens.account.delegates.createDetailsWidgetDelegate
import com.yandex.bank.feature.savings.internal.screens.account.delegates.createDivWidgetDelegate
import com.yandex.bank.feature.savings.internal.screens.account.delegates.createDocumentWidgetDelegate
import com.yandex.bank.feature.savings.internal.screens.account.delegates.createInterestWidgetDelegate
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import databinding.SavingsAccountBinding
import listitem.Banner
import ru.yandex.mobile.gasstations.R

/**
 * A savings account: its name, balance and goal, its two buttons and its widgets (interest, details, divs,
 * documents); a button or a widget opens its link.
 */
internal class SavingsAccountFragment(
    private val viewModelFactory: SavingsAccountViewModel.Factory,
) : BaseMvvmFragment<SavingsAccountBinding, SavingsAccountState, SavingsAccountViewModel>(
    viewModelClass = SavingsAccountViewModel::class.java
) {

    private val params: SavingsAccountParams by lazyScreenParams()

    /**
     * Made on first use in onViewCreated and kept across views. Title taps in details widgets go
     * to onWidgetClick, and document, interest and div links go to onAction. The div callback
     * answers true once the link is passed on.
     */
    private val widgetsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        ListDelegationAdapter<List<Banner>>(
            createDetailsWidgetDelegate(
                onTitleClick = viewModel::onWidgetClick,
                onCopyButtonClick = { _, text -> Toast.makeText(requireContext(), text, Toast.LENGTH_SHORT).show() },
                onShow = {},
            ),
            createDocumentWidgetDelegate({ _, action -> viewModel.onAction(action) }, {}),
            createInterestWidgetDelegate({ _, action -> viewModel.onAction(action) }, {}, {}),
            createDivWidgetDelegate({ _, link -> viewModel.onAction(link).let { true } }, {}),
        )
    }

    override fun createViewModel() = viewModelFactory.create(params)

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SavingsAccountBinding {
        // The layout is inflated without attaching it to the container. The root is cast to
        // FrameLayout, which throws if the layout's root is another type, and the views are passed
        // in the binding constructor's order.
        val view = inflater.inflate(R.layout.bank_sdk_savings_account, container, false)
        return SavingsAccountBinding(
            view as FrameLayout,
            view.findViewById(R.id.title),
            view.findViewById(R.id.balance),
            view.findViewById(R.id.goal),
            view.findViewById(R.id.primaryButton),
            view.findViewById(R.id.secondaryButton),
            view.findViewById(R.id.widgets),
            view.findViewById(R.id.errorView),
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentBinding.widgets.adapter = widgetsAdapter
        // Retry only calls load again, and a failed load keeps any account already shown.
        fragmentBinding.errorView.setPrimaryButtonOnClickListener { viewModel.load() }
    }

    // The adapter outlives the view, so the list is detached from it before the view goes away.
    override fun onDestroyView() {
        fragmentBinding.widgets.adapter = null
        super.onDestroyView()
    }

    override fun render(state: SavingsAccountState) = with(fragmentBinding) {
        val account = state.account
        // The error shows only when there is no account after a failure. If a reload fails while
        // an account is shown, the view model keeps that account, so it stays on screen and no
        // error appears.
        errorView.render(ErrorView.State().takeIf { account == null && state.failed })
        if (account == null) return@with
        title.text = account.title
        balance.text = account.balance.formattedAmount
        // The goal shows with the sum to save and its title (the subtitle); an account without one hides it.
        goal.isVisible = account.target != null
        // Example: a subtitle Holiday and a formatted target 50 000 give Holiday: 50 000; with no
        // subtitle, only the amount shows.
        goal.text = listOfNotNull(account.subtitle, account.target?.formattedAmount).joinToString(": ")
        bindButton(primaryButton, account.buttonGroup?.primary)
        bindButton(secondaryButton, account.buttonGroup?.secondary)
        // The whole list is replaced and redrawn on each render.
        widgetsAdapter.items = account.widgetItems()
        widgetsAdapter.notifyDataSetChanged()
    }

    /**
     * A null button, or a null group, hides its view. The click listener is set again on each
     * render, so it always holds the current action.
     */
    private fun bindButton(view: BankButtonView, button: SavingsAccountButtonEntity?) {
        view.isVisible = button != null
        if (button == null) return
        view.render { BankButtonView.State.Default(Text.Constant(button.text)) }
        view.setOnClickListener { viewModel.onAction(button.action) }
    }
}
