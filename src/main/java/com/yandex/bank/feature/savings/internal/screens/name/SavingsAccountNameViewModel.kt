package com.yandex.bank.feature.savings.internal.screens.name

import a8.l_2
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ext.collectIn
import go.Router
import savingsactions.ActionsHelper
import savingscommon.RemoteConfig
import savingsname.NameStateCollector
import savingsname.SavingsAccountNameState
import savingsname.SavingsAccountNameViewState
import savingsname.SavingsAccountNameViewStateMapper
import x31.f_2

internal class SavingsAccountNameViewModel(
    private val params: SavingsAccountNameParams,
    private val router: Router,
    private val reporter: AppAnalyticsReporter,
    private val remoteConfig: RemoteConfig,
    private val actionsHelper: ActionsHelper,
    mapper: SavingsAccountNameViewStateMapper,
) : BaseViewModel<SavingsAccountNameViewState, SavingsAccountNameState>(
    initialState = {
        SavingsAccountNameState(
            title = params.title,
            subtitle = params.subtitle,
            currentName = params.currentName
        )
    },
    mapper = mapper
) {
    init {
        reporter.eventReporter.reportEvent("savings.account.edit_name.open", null)
        // Rename status for this agreement is handled by NameStateCollector, which receives this
        // view model.
        f_2.v(actionsHelper.renameState(params.agreementId)).collectIn(l_2.v(this), NameStateCollector(this))
    }

    // Counts code points, not UTF-16 chars, so a surrogate-pair emoji counts as 1, not 2. A name
    // exactly at the configured maximum is allowed.
    fun isLengthExceeded(text: String) =
        text.codePointCount(0, text.length) > remoteConfig.maxNameLength()

    interface NameViewModelFactory {

        fun create(params: SavingsAccountNameParams): SavingsAccountNameViewModel
    }
}
