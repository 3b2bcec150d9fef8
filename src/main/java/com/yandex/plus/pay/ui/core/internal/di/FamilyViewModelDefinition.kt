/*
 * Koin definition that builds a FamilyViewModel, supplying a task executor, a family web message
 * parser, the UI repository, the PlusPayUiState, the family web configuration and a qualified
 * dispatcher.
 */
package com.yandex.plus.pay.ui.core.internal.di

import aw0.FamilyWebConfig
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.PlusPayUiState
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.FamilyWebMessageParser
import com.yandex.plus.pay.ui.core.internal.tarifficator.domain.family.TaskExecutor
import com.yandex.plus.pay.ui.core.internal.tarifficator.ui.family.FamilyViewModel
import org.koin.core.parameter.ParametersHolder
import kotlinx.coroutines.CoroutineDispatcher
import lw0.KoinModules
import nx0.PlusPayUiRepository
import org.koin.core.scope.Scope

/**
 * All six arguments come from the calling scope and the ParametersHolder is unused; the dispatcher
 * must be registered under KoinModules.dispatcherQualifier or resolution throws.
 */
private val FamilyViewModelDefinition: Scope.(ParametersHolder) -> Any = {
    FamilyViewModel(
        taskExecutor = get<TaskExecutor>(),
        familyWebMessageParser = get<FamilyWebMessageParser>(),
        plusPayUiRepository = get<PlusPayUiRepository>(),
        plusPayUiState = get<PlusPayUiState>(),
        familyWebConfig = get<FamilyWebConfig>(),
        dispatcher = get<CoroutineDispatcher>(KoinModules.dispatcherQualifier)
    )
}
