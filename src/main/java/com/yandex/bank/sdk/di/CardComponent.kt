package com.yandex.bank.sdk.di

import menucomponents.MenuScreenModule
import cardconfig.CardRemoteConfig
import cardopen.CommunicationFullScreenInfoBinding
import cardstates.CardFeature
import cardstates.CardsStatesFacadeInteractor
import com.yandex.bank.feature.card.internal.data.CardAgreementProviderImpl
import com.yandex.bank.feature.card.internal.data.CardApplicationsRepositoryImpl
import com.yandex.bank.feature.card.internal.data.CardLimitsRepository
import com.yandex.bank.feature.card.internal.interactors.CardIssueInteractor
import com.yandex.bank.feature.card.internal.interactors.CardLimitInteractor
import com.yandex.bank.feature.card.internal.presentation.cardlimit.CardLimitViewModel
import com.yandex.bank.feature.card.internal.network.CardApi
import com.yandex.bank.feature.card.internal.network.PciDssCardApi
import com.yandex.bank.feature.card.internal.presentation.carddeletion.CardDeletionViewModel
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueScreenArguments
import com.yandex.bank.feature.card.internal.presentation.cardissue.CardIssueViewModel
import com.yandex.bank.feature.card.internal.presentation.cardlanding.CardLandingViewModel
import com.yandex.bank.feature.card.internal.presentation.cardactivation.CardActivationViewModel
import com.yandex.bank.feature.card.internal.presentation.cardpin.CardPinCodeViewModel
import com.yandex.bank.feature.card.internal.repositories.CardInfoConfig
import com.yandex.bank.feature.card.internal.repositories.CardInfoRepository
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import com.yandex.bank.core.common.data.Cacheable
import android.content.Context
import android.widget.TextView
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.viewbinding.ViewBinding
import cardapi.CardOpenScreenHelper
import com.github.terrakok.cicerone.Screen
import com.github.terrakok.cicerone.androidx.FragmentScreen
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.hannesdorfmann.adapterdelegates4.AsyncListDifferDelegationAdapter
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.navigation.toBundle
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsFeatures
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsFragment
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsScreenArguments
import com.yandex.bank.feature.card.internal.presentation.carddetails.CardDetailsViewModel
import com.yandex.bank.feature.settings.api.SettingsAdapterFactory
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import deeplinks.DeeplinkResolver
import mirpay.MirPayConnector
import mirpay.MirPayDeviceStash
import ru.yandex.mobile.gasstations.R
import navigation.Router
import screens.ScreensFactory
import com.yandex.bank.feature.card.internal.interactors.CardSecondFactorInteractor
import com.yandex.bank.sdk.api.YandexBankSdkVisualParams
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationFragment
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationViewModel
import com.yandex.bank.sdk.utils.smsretriever.SmsRetrieverHelper
import timer.TimerQuantityProvider
import authlanding.AuthLandingFeature
import interactor.CodeConfirmationInteractor
import domain.CodeConfirmationInteractorFactory
import webview.WebViewFeature

/**
 * The card screens' graph (landing, issue, details, PIN and deletion): applications and submission through the SDK's
 * network; each screen closes with the router it is given.
 */
internal class CardComponent(private val sdkComponent: SdkComponent) {

    private val api = sdkComponent.retrofit.create(CardApi::class.java)

    private val cardRepository = CardRepository(api, sdkComponent.retrofit.create(PciDssCardApi::class.java), CardRemoteConfig())

    private val applicationsRepository = CardApplicationsRepositoryImpl(api, cardRepository)

    private val cardIssueInteractor = CardIssueInteractor(applicationsRepository, cardRepository)

    val cardsStatesFacadeInteractor = CardsStatesFacadeInteractor()

    fun cardIssueViewModelFactory(router: Router) = object : CardIssueViewModel.Factory {
        override fun create(screenArguments: CardIssueScreenArguments) = CardIssueViewModel(
            cardIssueInteractor,
            cardsStatesFacadeInteractor,
            object : CardFeature {},
            sdkComponent.analyticsReporter,
            router,
            CardAgreementProviderImpl(sdkComponent.agreementsRepository, applicationsRepository),
            screenArguments
        )
    }

    fun cardLandingViewModel(router: Router, screensFactory: ScreensFactory, deeplinkResolver: DeeplinkResolver) =
        CardLandingViewModel(
            cardIssueInteractor,
            screensFactory,
            CommunicationFullScreenInfoBinding(deeplinkResolver),
            sdkComponent.analyticsReporter,
            router
        )

    /** The PIN screen closes through [router] once the PIN is set; a second factor the server asks for is checked first. */
    fun cardPinCodeViewModelFactory(router: Router, deeplinkResolver: DeeplinkResolver, menu: MenuScreenModule) = CardPinCodeViewModel.Factory { params ->
        CardPinCodeViewModel(cardRepository, params, { router.exit() }) { trackId ->
            val check = CodeConfirmationParams.SecondFactor(CardSecondFactorHelper.Request.SET_PIN.key, trackId)
            router.navigateTo(secondFactorScreen(router, deeplinkResolver, menu)(check))
        }
    }

    /**
     * The card screen of [arguments]: its PIN, deletion and landing open among the SDK's [screens], its links through
     * [deeplinkResolver]. Mir Pay is reached through its SDK; there is no Samsung Pay wallet or contactless button here.
     */
    fun cardDetailsFragment(
        router: Router,
        deeplinkResolver: DeeplinkResolver,
        screens: (DeeplinkAction) -> Screen?,
        arguments: CardDetailsScreenArguments,
        menu: MenuScreenModule
    ) = CardDetailsFragment(
        { args ->
            CardDetailsViewModel(
                cardRepository, { CardInfoRepository(api, it, CardInfoConfig(isSettingsEnabled = true), Cacheable()) }, args, router, screens,
                { deeplinkResolver.resolve(it) }, secondFactorScreen(router, deeplinkResolver, menu),
                sdkComponent.analyticsReporter,
                CardDetailsFeatures(mirPay = true, samsungPay = false),
                MirPayConnector(
                    sdkComponent.context,
                    MirPayDeviceStash(sdkComponent.context.getSharedPreferences("bank_sdk_mir_pay", Context.MODE_PRIVATE))
                )
            )
        },
        CardSecondFactorHelperImpl,
        object : CardOpenScreenHelper {},
        { null },
        settingsAdapterFactory
    ).apply { this.arguments = arguments.toBundle() }

    /** The card's settings rows: each shows its title, a tap goes to the screen's handler. */
    private val settingsAdapterFactory = object : SettingsAdapterFactory {
        override fun create(onItemClick: (SettingsItemEntity, Int) -> Boolean, keyProvider: (SettingsItemEntity) -> String) =
            AsyncListDifferDelegationAdapter(
                AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<SettingsItemEntity>() {
                    override fun areItemsTheSame(oldItem: SettingsItemEntity, newItem: SettingsItemEntity) =
                        keyProvider(oldItem) == keyProvider(newItem)

                    override fun areContentsTheSame(oldItem: SettingsItemEntity, newItem: SettingsItemEntity) = oldItem == newItem
                }).build(),
                adapterDelegateViewBinding<SettingsItemEntity, SettingsItemEntity, ViewBinding>({ inflater, parent ->
                    val view = inflater.inflate(R.layout.bank_sdk_item_card_setting, parent, false)
                    ViewBinding { view }
                }) {
                    binding.root.setOnClickListener { onItemClick(item, bindingAdapterPosition) }
                    bind { (binding.root as TextView).text = item.title?.toCharSequence(context) }
                }
            )
    }

    /**
     * The second factor that a card request waits on ([params]): the code the server sends for its track; the check
     * answers the card screen with the verification token and closes through [router]. There is no SMS retriever here.
     */
    fun secondFactorScreen(router: Router, deeplinkResolver: DeeplinkResolver, menu: MenuScreenModule) = { params: CodeConfirmationParams.SecondFactor ->
        FragmentScreen("SecondFactor") {
            sdkComponent.codeConfirmationFragment(router, deeplinkResolver, { menu }) {
                CardSecondFactorInteractor(it as CodeConfirmationParams.SecondFactor, api)
            }.apply { arguments = params.toBundle() }
        }
    }

    /**
     * The card activation screen: a claim the server holds back opens the second factor's check; once the card is
     * active its PIN is set on [pinScreen] of the card, which takes this screen's place.
     */
    fun cardActivationViewModelFactory(router: Router, deeplinkResolver: DeeplinkResolver, menu: MenuScreenModule, pinScreen: (cardId: String) -> Screen?) =
        CardActivationViewModel.Factory { params ->
            CardActivationViewModel(cardRepository, params, router, { router.exit() }, { trackId ->
                val check = CodeConfirmationParams.SecondFactor(CardSecondFactorHelper.Request.ACTIVATION.key, trackId)
                router.navigateTo(secondFactorScreen(router, deeplinkResolver, menu)(check))
            }) { cardId -> pinScreen(cardId)?.let(router::replaceScreen) ?: router.exit() }
        }

    /** The card's limits screen; a change the server holds back opens the second factor's check. */
    fun cardLimitViewModelFactory(router: Router, deeplinkResolver: DeeplinkResolver, menu: MenuScreenModule) = CardLimitViewModel.Factory { params ->
        CardLimitViewModel(CardLimitInteractor(CardLimitsRepository(api)), params, sdkComponent.analyticsReporter) { trackId ->
            val check = CodeConfirmationParams.SecondFactor(CardSecondFactorHelper.Request.PERIOD_LIMIT.key, trackId)
            router.navigateTo(secondFactorScreen(router, deeplinkResolver, menu)(check))
        }
    }

    /**
     * The deletion screen closes through [router], once the card is deleted or when the user leaves; a deletion the
     * server holds back opens the second factor's check.
     */
    fun cardDeletionViewModelFactory(router: Router, deeplinkResolver: DeeplinkResolver, menu: MenuScreenModule) =
        CardDeletionViewModel.Factory { params ->
            CardDeletionViewModel(cardRepository, params, { router.exit() }) { trackId ->
                val check = CodeConfirmationParams.SecondFactor(CardSecondFactorHelper.Request.DELETION.key, trackId)
                router.navigateTo(secondFactorScreen(router, deeplinkResolver, menu)(check))
            }
        }
}

/** The code check screen, of card requests and of registration alike: [interactor] checks what its params confirm. */
internal fun SdkComponent.codeConfirmationFragment(
    router: Router, deeplinkResolver: DeeplinkResolver, menu: () -> MenuScreenModule, interactor: CodeConfirmationInteractorFactory
) = CodeConfirmationFragment(
    object : CodeConfirmationViewModel.Factory {
        override fun create(codeConfirmationInteractor: CodeConfirmationInteractor) = CodeConfirmationViewModel(
            YandexBankSdkVisualParams(), analyticsReporter, remoteConfig, codeConfirmationInteractor,
            TimerQuantityProvider(), object : WebViewFeature {}, SmsRetrieverHelper(context, null),
            { Result.failure(UnsupportedOperationException("No account data")) },
            { dependencies.tokenLoader.getTokenFlow().value },
            object : AuthLandingFeature {}, router, deeplinkResolver, menu().authManager, menu().screens
        )
    },
    interactor
)
