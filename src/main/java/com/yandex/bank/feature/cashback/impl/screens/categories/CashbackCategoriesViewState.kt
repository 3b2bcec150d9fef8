package com.yandex.bank.feature.cashback.impl.screens.categories

import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.SideEffect

/** What the promo's categories screen shows. */
sealed interface CashbackCategoriesViewState {
    object LoadingViewState : CashbackCategoriesViewState

    data class ContentViewState(
        val items: List<CashbackCategoryItem>,
        val isButtonLoading: Boolean,
        val buttonText: Text,
        /** Whether more categories may be checked; at the promo's count only the checked ones may be unchecked. */
        val canSelectMore: Boolean
    ) : CashbackCategoriesViewState

    data class ErrorViewState(val errorState: ErrorView.State) : CashbackCategoriesViewState
}

/** Tells the user [text] in the screen's snackbar. */
class ShowMessageSideEffect(val text: Text) : SideEffect
