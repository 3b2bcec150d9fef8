/*
 * Drives the category selection screen for one promo. loadData runs at init and after an
 * outdated-data answer. It fetches the whole dashboard and keeps the suggested promo whose id
 * matches the params, and a missing promo becomes an error state. submitItems sends the categories
 * already selected plus the new picks, with an idempotency token obtained for the promo id. It
 * then exits on OK, shows a message and reloads on outdated data, or shows an error message
 * otherwise.
 */
package com.yandex.bank.feature.cashback.impl.screens.categories

import android.os.Parcelable
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.ScreenParams
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.cashback.impl.domain.CashbackInteractor
import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.SelectedCodeStatus
import com.yandex.bank.feature.cashback.impl.entities.SuggestedCashbackPromoEntity
import com.yandex.bank.sdk.di.SdkComponent
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.core.mvp.StateMapper
import header.HeaderItem
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize
import navigation.Router
import ru.yandex.mobile.gasstations.R

/** The promo [promoId] of the account [agreementId] whose categories are chosen. */
@Parcelize
internal data class CashbackCategoriesScreenParams(val agreementId: String, val promoId: String) : ScreenParams, Parcelable

/**
 * A promo's categories to choose: up to the promo's count of them, besides those chosen before and
 * those the promo gives; the choice is sent to the server and the screen closes.
 */
internal class CashbackCategoriesViewModel(
    private val params: CashbackCategoriesScreenParams,
    private val interactor: CashbackInteractor,
    private val router: Router,
    val appAnalyticsReporter: SdkComponent.Analytics
) : BaseViewModel<CashbackCategoriesViewState, CashbackCategoriesViewModel.State>({ State() }, StateMapper { it.toViewState() }) {

    /** [promo] is null until loaded; [selectedCount] counts the categories chosen before and here. */
    data class State(
        val promo: SuggestedCashbackPromoEntity? = null,
        val error: Throwable? = null,
        val isSubmitting: Boolean = false,
        val selectedCount: Int = 0
    ) {
        /**
         * With no promo loaded this is empty, and maxCount is 0, so canSelectMore is false.
         */
        val categories: List<CashbackSelectorCategoryEntity> get() = promo?.categories.orEmpty()
        val maxCount: Int get() = promo?.maxCategories ?: 0
    }

    interface Factory {
        fun create(params: CashbackCategoriesScreenParams): CashbackCategoriesViewModel
    }

    init {
        loadData()
    }

    fun loadData() {
        // The reset clears both the error and the promo, so the loading view shows during a
        // reload.
        setState(State())
        viewModelScope.launch {
            // checkNotNull inside mapCatching turns a missing promo into a failed Result, which
            // becomes the error state.
            interactor.loadDashboard(params.agreementId)
                .mapCatching { promos -> checkNotNull(promos.suggested?.promos?.find { it.promoId.id == params.promoId }) { "No promo ${params.promoId}" } }
                .onSuccess { promo -> setState(State(promo = promo, selectedCount = promo.categories.count { it.isSelected })) }
                .onFailure { setState(State(error = it)) }
        }
    }

    /** Chooses [picked] besides the categories chosen before. */
    fun submitItems(picked: List<CashbackSelectorCategoryEntity>) {
        // Calls before the promo is loaded are ignored.
        val promo = getState().promo ?: return
        // A second tap while a submit is in flight is ignored.
        if (getState().isSubmitting) return
        updateState { copy(isSubmitting = true) }
        viewModelScope.launch {
            // For example, if A was selected before and B and C are picked, then A, B and C are
            // sent.
            val chosen = promo.categories.filter { it.isSelected } + picked
            val result = withIdempotencyToken(promo.promoId) { token ->
                interactor.submitCategories(promo, chosen, token, params.agreementId)
            }
            // The flag is cleared before branching, so the button stops loading even when the
            // screen stays open.
            updateState { copy(isSubmitting = false) }
            // A failed Result gives null, which goes to the else branch just as UNKNOWN does.
            when (result.getOrNull()) {
                SelectedCodeStatus.OK -> router.exit()
                SelectedCodeStatus.DATA_OUTDATED -> {
                    emitSideEffect(ShowMessageSideEffect(Text.Resource(R.string.bank_sdk_cashback_categories_outdated)))
                    loadData()
                }
                else -> emitSideEffect(ShowMessageSideEffect(Text.Resource(R.string.bank_sdk_cashback_categories_error)))
            }
        }
    }

    private companion object {
        /**
         * The error is checked first, so a failed load wins over a missing promo. Content lists a
         * header followed by the categories. canSelectMore compares the loaded selected count with
         * the promo's maximum, so 2 of 3 allows more.
         */
        fun State.toViewState(): CashbackCategoriesViewState = when {
            error != null -> CashbackCategoriesViewState.ErrorViewState(ErrorView.State(error))
            promo == null -> CashbackCategoriesViewState.LoadingViewState
            else -> CashbackCategoriesViewState.ContentViewState(
                items = listOf(HeaderItem(promo.title, promo.subtitle)) + promo.categories,
                isButtonLoading = isSubmitting,
                buttonText = Text.Resource(R.string.bank_sdk_cashback_categories_select),
                canSelectMore = selectedCount < maxCount
            )
        }
    }
}
