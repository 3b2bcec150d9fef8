package com.yandex.bank.sdk.di

import com.yandex.bank.sdk.di.graph.GraphHelper
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.screens.upgrade.data.UpgradeRepositoryImpl
import com.yandex.bank.sdk.screens.upgrade.domain.entities.FormHolder
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.domain.interactors.SimpleIdValidator
import com.yandex.bank.sdk.screens.upgrade.domain.mapper.SecondDocumentHelperTextMapper
import com.yandex.bank.sdk.screens.upgrade.presentation.main.UpgradeViewModel
import di.ComponentProvider
import navigation.Router
import navigation.Screen

/** The account upgrade's graph: one form that its screens, the form and each field's screen, fill together. */
internal class UpgradeComponent(
    sdkComponent: SdkComponent,
    val router: Router,
    private val editScreen: (SimpleIdFormFieldEntity) -> Screen,
    val openLink: (String) -> Unit,
    private val scenarioResultReceiver: ScenarioResultReceiver
) {
    val formHolder = FormHolder()

    val repository = UpgradeRepositoryImpl(sdkComponent.api)

    val validator = SimpleIdValidator(sdkComponent.remoteConfig.simpleIdValidation, formHolder)

    val helperTextMapper = SecondDocumentHelperTextMapper(sdkComponent.remoteConfig.innSuggests, sdkComponent.remoteConfig.commonUrls)

    fun createViewModel() = UpgradeViewModel(repository, validator, formHolder, router, editScreen, openLink, scenarioResultReceiver)
}

/** Hands the screens the graph [graphHelper] keeps while one of them holds it: [create] on a screen's start, [release] at its end. */
internal class UpgradeComponentFactory(private val graphHelper: GraphHelper) {
    fun create(provider: ComponentProvider): UpgradeComponent = graphHelper.getUpgradeComponent(provider)
    fun release() = graphHelper.releaseUpgradeComponent()
}
