/*
 * Wires the version 2 transfer form and the screens it leads to around one repository over the
 * Retrofit Transfer2Api. The form, the interactor, the requisites screen and the receiver screens
 * all share that repository; the receiver screens get it passed into Transfer2ScreensComponent.
 * The form's view model navigates through the Screens object: the result screen gets its own
 * view-model factory plus the second-factor adapter, the phone step comes from the receiver
 * component, and the requisites screen opens seeded from the current subject. Each component
 * instance keeps one session id for as long as it lives.
 */
package com.yandex.bank.sdk.di

import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.feature.transfer.version2.api.TransferMainScreenArguments
import com.yandex.bank.feature.transfer.version2.internal.data.Transfer2Repository
import com.yandex.bank.feature.transfer.version2.internal.domain.Transfer2Interactor
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesLegalTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesPersonTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainAnalytics
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.TransferMainViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.TransferPhoneInputFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.MiddleNameEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteResultEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.TransferRequisiteViewModel
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultFragment
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultMapper
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.result.TransferMainResultViewModel
import com.yandex.bank.sdk.di.modules.features.TransferVersion2AgreementIdProvider
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.transaction.presentation.BalanceUpdater
import deeplinks.DeeplinkParser
import deeplinks.DeeplinkResolver
import navigation.Router
import providers.AuthProvider
import transferresult.TransferAnalyticsInteractor
import transferstate.TransferSubject
import validation.RequisiteFieldValidator
import java.util.UUID

/**
 * The transfer form of version 2 ([formFragment]) over the SDK's network for the user's accounts, the phone step its phone
 * button opens, and the result screen a transfer the server's check allows goes to, where it is confirmed signed with this
 * graph's session key past a second factor the server asks for, checked by [secondFactorScreen]; links go to [deeplinkResolver].
 */
internal class Transfer2Component(
    private val sdkComponent: SdkComponent,
    private val router: Router,
    private val deeplinkResolver: DeeplinkResolver,
    secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
) {

    /**
     * Agreement ids come from the SDK's agreements repository through the version 2 provider. This
     * instance is handed on to the receiver screens, so they read the same data as the form.
     */
    private val repository = Transfer2Repository(
        sdkComponent.retrofit.create(Transfer2Api::class.java),
        DeeplinkParser(),
        TransferVersion2AgreementIdProvider(sdkComponent.agreementsRepository)
    )

    /**
     * The id is drawn once, when the component is built, and the same string is returned on every
     * call. All confirmations from one component therefore share it, and a new component draws a
     * new one.
     */
    private val authProvider = object : AuthProvider {
        private val sessionUuid = UUID.randomUUID().toString()
        override fun getSessionUuid() = sessionUuid
    }

    // Confirmations go signed, through v2's call.
    private val interactor = Transfer2Interactor(repository, authProvider, object : Transfer2Interactor.DashboardConfig {
        override fun isSignedConfirmEnabled() = true
    })

    /**
     * One adapter instance goes both to the result view model and to the result fragment.
     */
    private val twoFactorScreenProvider = SecondFactorTransferScreens(secondFactorScreen)

    /**
     * Built over the SDK's balance interactor and app scopes, with an empty second callback.
     */
    private val balanceUpdater = BalanceUpdater(sdkComponent.getBalanceInteractor, { }, sdkComponent.appScopes)

    /**
     * Each result screen gets a fresh mapper and analytics interactor but shares this component's
     * interactor, router, balance updater and second-factor adapter.
     */
    private val resultViewModelFactory = object : TransferMainResultViewModel.Factory {
        override fun create(arguments: TransferMainResultScreenParams) = TransferMainResultViewModel(
            TransferMainResultMapper(), arguments, router, interactor, balanceUpdater, twoFactorScreenProvider,
            deeplinkResolver::open, TransferAnalyticsInteractor(sdkComponent.analyticsReporter),
            // The host is told of no transfer's end: it follows the balance.
            { }
        )
    }

    /**
     * Passing the form's repository overrides the constructor's default. Without it the phone and
     * bank screens would build a second repository of their own.
     */
    private val receiverScreens = Transfer2ScreensComponent(sdkComponent, router, deeplinkResolver, repository)

    /**
     * Every requisites screen gets a new field validator; its analytics wraps the SDK's analytics
     * object.
     */
    private val requisiteViewModelFactory = TransferRequisiteViewModel.Factory { params ->
        TransferRequisiteViewModel(params, repository, router, TransferRequisiteViewModel.Analytics(sdkComponent.analytics()), RequisiteFieldValidator())
    }

    private val screens = object : TransferMainViewModel.Screens {
        // The creator lambda runs only when the navigator builds the fragment. The params travel
        // as a bundle in the fragment's arguments, so a recreated fragment still has them.
        override fun resultScreen(params: TransferMainResultScreenParams): Screen = FragmentScreen("TransferMainResult") {
            TransferMainResultFragment(resultViewModelFactory, twoFactorScreenProvider).apply { arguments = params.toBundle() }
        }

        // Always returns a screen, though the type allows null. The last field of the phone
        // arguments is left null when the form opens the phone step.
        override fun phoneScreen(agreementId: String, money: MoneyEntity, comment: String?): Screen? =
            receiverScreens.phoneScreen(TransferPhoneInputFragment.Arguments(agreementId, money, comment, null))

        // All three inputs may be null; with no subject, the requisites screen starts with no
        // receiver filled in.
        override fun requisitesScreen(
            person: RequisitesPersonTransferPayloadEntity?,
            legal: RequisitesLegalTransferPayloadEntity?,
            subject: TransferSubject.Requisites?
        ): Screen = FragmentScreen("TransferRequisite") {
            TransferRequisiteFragment(requisiteViewModelFactory).apply {
                arguments = TransferRequisiteScreenParams(person, legal, subject?.toResultEntity()).toBundle()
            }
        }
    }

    /**
     * The resolver's open is passed for two separate link callbacks of the view model, so both
     * kinds of link open inside the same navigation.
     */
    private val viewModelFactory = TransferMainViewModel.ViewModelFactory { arguments ->
        TransferMainViewModel(
            arguments, repository, interactor, router, deeplinkResolver::open, deeplinkResolver::open,
            TransferMainAnalytics(sdkComponent.analyticsReporter), screens
        )
    }

    /**
     * Entry point of this graph, called by NavigationFragment with a deeplink's arguments;
     * bundling them lets the fragment get them back after recreation.
     */
    fun formFragment(arguments: TransferMainScreenArguments) = TransferMainFragment(viewModelFactory).apply { this.arguments = arguments.toBundle() }
}

/** The receiver the form already has, as the requisites screen hands one back, to be edited there. */
private fun TransferSubject.Requisites.toResultEntity(): TransferRequisiteResultEntity {
    // Both kinds of receiver carry a bank, so it is converted once up front. From here on the
    // local name shadows the receiver's own bank property.
    val bank = TransferRequisiteResultEntity.Bank(bank.id, bank.name)
    // Covers both kinds of requisites. A person's middle name keeps both its value and whether it
    // is missing, so an absent name stays distinct from an empty one.
    return when (this) {
        is TransferSubject.Requisites.Legal -> TransferRequisiteResultEntity.Legal(account, bank, inn, name, withVat, purpose, description)
        is TransferSubject.Requisites.Person ->
            TransferRequisiteResultEntity.Person(account, bank, firstName, lastName, MiddleNameEntity(middleName.value, middleName.isMissing), purpose, description)
    }
}
