/*
 * Drives the rename screen. It seeds state from the params, reports the open event, and hands each
 * emission of the agreement's rename flow to a NameStateCollector bound to this view model. The
 * screen checks input with isLengthExceeded and saves through onSaveClick.
 */
package com.yandex.bank.feature.savings.internal.screens.name

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import navigation.Router
import savingshelpers.ActionsHelper
import savingscommon.RemoteConfig
import savingsname.NameStateCollector
import savingsname.SavingsAccountNameState
import savingsname.SavingsAccountNameViewState
import savingsname.SavingsAccountNameViewStateMapper

internal class SavingsAccountNameViewModel(
    private val params: SavingsAccountNameParams,
    val router: Router,
    private val reporter: AppAnalyticsReporter,
    private val remoteConfig: RemoteConfig,
    private val actionsHelper: ActionsHelper,
    mapper: SavingsAccountNameViewStateMapper,
) : BaseViewModel<SavingsAccountNameViewState, SavingsAccountNameState>(
    {
        SavingsAccountNameState(
            title = params.title,
            subtitle = params.subtitle,
            currentName = params.currentName
        )
    },
    mapper
) {
    init {
        reporter.eventReporter.reportEvent("savings.account.edit_name.open", null)
        actionsHelper.getNameFlow(params.agreementId).collectIn(viewModelScope, NameStateCollector(this))
    }

    // Counts code points, not UTF-16 chars. With a limit of 2, "a😀" has length 3 but only 2 code
    // points, so it passes; only counts above the limit fail.
    fun isLengthExceeded(text: String) =
        text.codePointCount(0, text.length) > remoteConfig.maxNameLength()

    /** Renames the account; its progress comes back on the rename flow. */
    fun onSaveClick(name: String) = actionsHelper.changeName(params.agreementId, getToken(TOKEN_KEY), name)

    interface NameViewModelFactory {

        fun create(params: SavingsAccountNameParams): SavingsAccountNameViewModel
    }

    companion object {
        /**
         * Key handed to getToken for each rename request.
         */
        const val TOKEN_KEY = "IDEMPOTENCY_KEY_FOR_NAME"
    }
}
