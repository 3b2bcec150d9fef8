package com.yandex.bank.feature.card.internal.presentation.carddetails

import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import cardnfc.NfcState
import cardscreen.ButtonState
import cardscreen.CardDetailsViewState
import cardscreen.CardItem
import cardscreen.PromoState
import carddetails.BankCardDetails
import com.github.terrakok.cicerone.Screen
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.api.entities.BankCardStatusEntity
import com.yandex.bank.feature.card.internal.network.dto.BankCardPublicInfoResponse
import com.yandex.bank.feature.card.internal.repositories.CardInfoRepository
import com.yandex.bank.feature.card.internal.repositories.CardRepository
import com.yandex.bank.feature.settings.api.domain.SettingsItemEntity
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationParams
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ListItemButton
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.communication.CommunicationFullScreenView
import com.yandex.bank.widgets.common.tabview.TabView
import images.ImageModel
import kotlinx.coroutines.launch
import logging.Logger
import mirpay.MirPayConnector
import navigation.Router
import ru.yandex.mobile.gasstations.R
import viewstate.RequisiteFieldState

/** The card screen's state: the user's cards, the selected one, and what was loaded of its requisites. */
internal data class CardDetailsState(
    val cards: List<BankCardPublicInfoResponse.Card>? = null,
    val error: Throwable? = null,
    val isLoading: Boolean = true,
    val selectedPosition: Int = 0,
    val requisites: BankCardDetails? = null,
    val requisitesLoading: Boolean = false,
    val freezeLoading: Boolean = false,
    val mirPayConnected: Boolean = false,
    val samsungPay: SamsungPay = SamsungPay(),
    val settings: Map<String, List<SettingsItemEntity>> = emptyMap()
) {
    /** Samsung Pay's button: its progress while the wallet is asked. */
    data class SamsungPay(val isLoading: Boolean = false)

    fun selectedCard(): CardDetailsCard? = cards?.getOrNull(selectedPosition)?.let { CardDetailsCard(it, settings[it.cardId].orEmpty()) }
}

/** A card with the settings rows the carousel gives it. */
internal data class CardDetailsCard(val card: BankCardPublicInfoResponse.Card, val settings: List<SettingsItemEntity> = emptyList())

/** Which features of the card screen this host has. */
internal class CardDetailsFeatures(private val mirPay: Boolean, private val samsungPay: Boolean) {
    fun isMirPayEnabled() = mirPay
    fun isSamsungPayEnabled() = samsungPay
}

/** Opens what a card setting's row points at. */
internal fun interface CardSettingsClickHandler {
    fun handle(entity: SettingsItemEntity)
}

/**
 * The card screen: the user's cards in a pager with their settings rows, the selected card's requisites (loaded when
 * asked, each copied on a tap), freezing and unfreezing it, its PIN, deletion, and adding it to the Mir Pay wallet. A
 * request the server holds back for a second factor opens its check and is sent again with the check's token.
 */
internal class CardDetailsViewModel(
    private val cardRepository: CardRepository,
    private val cardInfoRepository: (cardId: String) -> CardInfoRepository,
    private val arguments: CardDetailsScreenArguments,
    private val router: Router,
    private val screens: (DeeplinkAction) -> Screen?,
    private val openLink: (String) -> Unit,
    private val secondFactorScreen: (CodeConfirmationParams.SecondFactor) -> Screen,
    val analyticsReporter: AppAnalyticsReporter,
    val features: CardDetailsFeatures,
    val mirPayConnector: MirPayConnector
) : BaseViewModel<CardDetailsViewState, CardDetailsState>({ CardDetailsState() }, { it.toViewState() }) {

    fun interface Factory {
        fun create(arguments: CardDetailsScreenArguments): CardDetailsViewModel
    }

    /** What the screen shows once for the user; handled by the fragment. */
    sealed class SideEffect : com.yandex.bank.core.mvp.SideEffect {
        data class ShowError(val text: Text) : SideEffect()
        data class Copied(val value: String, @StringRes val label: Int) : SideEffect()
        data class Tooltip(val anchor: CardDetailsTooltipAnchorView, @StringRes val textId: Int) : SideEffect()

        /** The wallet's intent that adds the card, started for its result. */
        data class MirPayError(val intent: Intent) : SideEffect()
        data class MirPayUpdate(val intent: Intent) : SideEffect()
        data class AddToSamsungPay(val action: () -> Unit) : SideEffect()
        object MirPaySetupNotCompleted : SideEffect()
    }

    enum class CardDetailsTooltipAnchorView { CARD_NUMBER, EXPIRE_DATE, CVV }

    /** The PIN rows go through the card's PIN rules; any other row opens its link. */
    val settingsClickHandler = CardSettingsClickHandler { entity ->
        when (entity.key) {
            "set_pin", "change_pin" -> onPinCodeClick()
            else -> entity.action?.let(openLink)
        }
    }

    init {
        load()
        viewModelScope.launch {
            mirPayConnector.connection.collect { setState(getState().copy(mirPayConnected = it != null)) }
        }
    }

    fun currentState(): CardDetailsState = getState()

    private fun load() {
        setState(getState().copy(isLoading = true, error = null))
        viewModelScope.launch {
            cardRepository.getBankCards().onSuccess { cards ->
                val selected = arguments.cardId?.let { id -> cards.indexOfFirst { it.cardId == id } }?.takeIf { it >= 0 }
                    ?: getState().selectedPosition.coerceAtMost(cards.lastIndex.coerceAtLeast(0))
                val settings = loadSettings(cards.getOrNull(selected))
                setState(getState().copy(cards = cards, isLoading = false, selectedPosition = selected, settings = settings))
                analyticsReporter.reportCardMainScreenLoaded(AppAnalyticsReporter.CardMainScreenLoadedResult.OK)
            }.onFailure {
                Logger.error("Cards were not loaded", it)
                setState(getState().copy(isLoading = false, error = it))
                analyticsReporter.reportCardMainScreenLoaded(AppAnalyticsReporter.CardMainScreenLoadedResult.ERROR, it.message)
            }
        }
    }

    /** The cards' settings rows from the carousel around [card]; without them the screen shows none. */
    private suspend fun loadSettings(card: BankCardPublicInfoResponse.Card?): Map<String, List<SettingsItemEntity>> {
        card ?: return emptyMap()
        return cardInfoRepository(card.cardId).getCardsWithoutPromosV2(checkCache = false)
            .onFailure { Logger.error("Card settings were not loaded", it) }
            .getOrNull()?.items.orEmpty().associate { it.id to it.settings }
    }

    fun onRetryClick() = load()

    /** A first load still in flight (no cards yet) stays loading. */
    fun setLoading(withLoading: Boolean) = setState(getState().copy(isLoading = withLoading || getState().isLoading && getState().cards == null))

    fun onCardSelected(position: Int) {
        if (position != getState().selectedPosition) setState(getState().copy(selectedPosition = position, requisites = null))
    }

    fun onShowRequisitesClick() {
        if (getState().requisites != null) setState(getState().copy(requisites = null)) else loadRequisites(verificationToken = "")
    }

    /** The second factor's track of the requisites, while its check is open. */
    private var requisitesTrackId = ""

    fun onRequisitesResult(token: String) = loadRequisites(token)

    fun onRequisitesCancelled() = setState(getState().copy(requisitesLoading = false))

    private fun loadRequisites(verificationToken: String) {
        val card = getState().selectedCard()?.card ?: return
        setState(getState().copy(requisitesLoading = true))
        viewModelScope.launch {
            cardRepository.getBankCardDetails(verificationToken, getToken(card.cardId to "details"), requisitesTrackId, card.cardId)
                .onSuccess { outcome ->
                    when (outcome) {
                        is Outcome.Success -> setState(getState().copy(requisites = outcome.value.takeIf { getState().selectedCard()?.card?.cardId == card.cardId }, requisitesLoading = false))
                        // The requisites load on while the check runs; its result comes back under REQUISITES.
                        is Outcome.TwoFactorRequired -> {
                            requisitesTrackId = outcome.trackId
                            requestSecondFactor(CardSecondFactorHelper.Request.REQUISITES, outcome.trackId)
                        }
                        is Outcome.Failure -> showError(outcome.error?.title, getState().copy(requisitesLoading = false))
                    }
                }.onFailure {
                    releaseTokenOnError(card.cardId to "details", it)
                    showError(null, getState().copy(requisitesLoading = false))
                }
        }
    }

    fun onCopyCardNumberClick() {
        val details = getState().requisites ?: return
        viewModelScope.launch { copyCardNumber(details) }
    }

    fun onCopyCvvClick() {
        val details = getState().requisites ?: return
        viewModelScope.launch { copyCvv(details) }
    }

    fun onCopyExpireDateClick() {
        val card = getState().selectedCard()?.card ?: return
        viewModelScope.launch { copyExpireDate(card.expiry) }
    }

    /** Freezes an active card and unfreezes a frozen one. */
    fun onFreezeCardClick() = onFreezeCardClicked("")

    /** Sends the change again with the second factor's [token] (see FreezeCardClickHandler). */
    fun onFreezeCardClicked(token: String) {
        val card = getState().selectedCard()?.card ?: return
        setStatus(if (card.status == BankCardStatusEntity.BLOCKED) BankCardStatusEntity.ACTIVE else BankCardStatusEntity.BLOCKED, token)
    }

    private fun setStatus(status: BankCardStatusEntity, verificationToken: String) {
        val card = getState().selectedCard()?.card ?: return
        setState(getState().copy(freezeLoading = true))
        viewModelScope.launch {
            cardRepository.setBankCardStatus(card.cardId, status, getToken(card.cardId to status), verificationToken)
                .onSuccess { outcome ->
                    when (outcome) {
                        is Outcome.Success -> {
                            reportStatus(status, null)
                            setState(getState().copy(freezeLoading = false))
                            load()
                        }
                        is Outcome.TwoFactorRequired -> {
                            setState(getState().copy(freezeLoading = false))
                            requestSecondFactor(CardSecondFactorHelper.Request.FREEZING, outcome.trackId)
                        }
                        is Outcome.Failure -> {
                            reportStatus(status, outcome.error?.title)
                            showError(outcome.error?.title, getState().copy(freezeLoading = false))
                        }
                    }
                }.onFailure {
                    releaseTokenOnError(card.cardId to status, it)
                    reportStatus(status, it.message ?: "error")
                    showError(null, getState().copy(freezeLoading = false))
                }
        }
    }

    /** Opens the check of the second factor on [trackId]; its result comes back under [request]'s key. */
    private fun requestSecondFactor(request: CardSecondFactorHelper.Request, trackId: String) =
        router.navigateTo(secondFactorScreen(CodeConfirmationParams.SecondFactor(request.key, trackId)))

    private fun reportStatus(status: BankCardStatusEntity, error: String?) = if (status == BankCardStatusEntity.BLOCKED) {
        analyticsReporter.reportCardMainScreenFreezeResult(
            if (error == null) AppAnalyticsReporter.CardMainScreenFreezeResultResult.OK else AppAnalyticsReporter.CardMainScreenFreezeResultResult.ERROR, error
        )
    } else {
        analyticsReporter.reportCardMainScreenUnfreezeResult(
            if (error == null) AppAnalyticsReporter.CardMainScreenUnfreezeResultResult.OK else AppAnalyticsReporter.CardMainScreenUnfreezeResultResult.ERROR, error
        )
    }

    private fun showError(title: String?, newState: CardDetailsState) {
        setState(newState)
        emitSideEffect(SideEffect.ShowError(title?.let { Text.Constant(it) } ?: Text.Resource(R.string.bank_sdk_card_details_error)))
    }

    /** A frozen card's PIN is not set: the user is told so; an active card's PIN screen opens. */
    fun onPinCodeClick() {
        val card = getState().selectedCard()?.card ?: return
        if (card.status == BankCardStatusEntity.BLOCKED) {
            emitSideEffect(SideEffect.ShowError(Text.Resource(R.string.bank_sdk_card_card_frozen_pin_notification)))
        } else {
            screens(DeeplinkAction.CardPin(card.cardId))?.let(router::navigateTo)
        }
    }

    fun onDeleteCardClick() {
        val card = getState().selectedCard()?.card ?: return
        screens(DeeplinkAction.CardDeletion(card.cardId, card.lastPanDigits, null))?.let(router::navigateTo)
    }

    /** The card's limits or reissue changed it: the cards are loaded again. */
    fun onLimitSaved() = load()

    fun onCardReissued() = load()

    /** No card here offers reissue (its row is hidden), limits are set on their own screen. */
    fun onReissueCardClick() = Unit

    /** The toolbar's image tells about the bank's card. */
    fun onToolbarRightImageClick() {
        screens(DeeplinkAction.CardLanding)?.let(router::navigateTo)
    }

    /** The server sends no settings that need the second factor, and no promos. */
    fun onSettingsResult(token: String) = Unit

    fun onSettingsCancelled() = Unit

    fun onPromoTabSelected(tab: TabView.Tab) = Unit

    fun onPromoPrimaryButtonClick() = Unit

    fun onPromoSecondaryButtonClick() = Unit

    fun onInfoScreenSecondaryButtonClick() = Unit

    fun onPromoAgreementLinkClick(link: String) = openLink(link)

    /** The host has no contactless payment of its own, so there are no NFC settings. */
    fun onNfcSettingsClick() = Unit

    /** Adds the card to the connected Mir Pay wallet; without a connection the wallet app is to be set up first. */
    fun onMirPayClick() {
        val card = getState().selectedCard()?.card ?: return
        val connection = mirPayConnector.connection.value ?: return emitSideEffect(SideEffect.MirPaySetupNotCompleted)
        viewModelScope.launch {
            withIdempotencyToken(card.cardId to "mirpay") { token ->
                cardRepository.getCardMirData(card.cardId, mirPayConnector.deviceStash.read(), mirPayConnector.context.getString(R.string.remote_app_id), token)
            }.mapCatching { connection.createEnrollmentIntent(it.cardData) }
                .onSuccess { emitSideEffect(SideEffect.MirPayError(it)) }
                .onFailure {
                    logError("Card was not added to Mir Pay", it)
                    emitSideEffect(SideEffect.ShowError(Text.Resource(R.string.bank_sdk_card_mir_pay_internal_error)))
                }
        }
    }

    fun onAddToMirPayClicked() = onMirPayClick()

    fun mirPayActivityResult(result: ActivityResult) = refreshMirPay()

    /** The wallet's connection is asked again when the screen shows (see the fragment's onResume). */
    fun refreshMirPay() {
        setState(getState().copy(mirPayConnected = mirPayConnector.connection.value != null))
    }

    /** There is no Samsung Pay wallet on this host: its feature is off, and its row stays hidden. */
    fun initializeSamsungPay() = Unit

    fun onAddToSamsungPayClicked() = Unit

    fun logError(message: String, error: Throwable?) = Logger.error(message, error)

    private companion object {
        fun CardDetailsState.toViewState(): CardDetailsViewState {
            val cards = cards
            return when {
                isLoading -> CardDetailsViewState.Loading
                cards == null -> CardDetailsViewState.Error(ErrorView.State(error))
                else -> CardDetailsViewState.Content(
                    toolbar = ToolbarView.State(Text.Resource(R.string.bank_sdk_card_details_title)),
                    cards = CardDetailsViewState.Cards(
                        cards.map { CardItem(it.cardId, CardSkinView.State(ImageModel.Resource(R.drawable.bank_sdk_card_skin), null, false)) },
                        selectedPosition
                    ),
                    promo = selectedCard()?.let { tab(it) } ?: PromoState.Info(emptyCardsInfo()),
                    isSecondFactorRequired = false
                )
            }
        }

        fun CardDetailsState.tab(selected: CardDetailsCard): PromoState.Tab {
            val card = selected.card
            val frozen = card.status == BankCardStatusEntity.BLOCKED
            val hidden = Text.Constant(HIDDEN)
            return PromoState.Tab(
                items = PromoState.Requisites(
                    number = RequisiteFieldState(Text.Resource(R.string.bank_sdk_card_card_pan_title),
                        requisites?.let { Text.Constant(it.number.chunked(4).joinToString(" ")) } ?: Text.Constant("$HIDDEN ${card.lastPanDigits}"), requisitesLoading),
                    expire = RequisiteFieldState(Text.Resource(R.string.bank_sdk_card_card_expiratio_date_title),
                        if (requisites != null) Text.Constant(card.expiry) else hidden, requisitesLoading),
                    cvv = RequisiteFieldState(Text.Resource(R.string.bank_sdk_card_card_cvv_title), requisites?.let { Text.Constant(it.cvv) } ?: hidden, requisitesLoading)
                ),
                image = ImageModel.Resource(R.drawable.bank_sdk_ic_requisites),
                deletable = true,
                freeze = ListItemButton.State(Text.Resource(R.string.bank_sdk_card_delete)),
                primary = ListItemButton.State(Text.Resource(if (frozen) R.string.bank_sdk_card_unfreeze else R.string.bank_sdk_card_freeze)),
                reissue = null,
                mirPay = false,
                pin = selected.settings,
                nfcSettingsVisible = false,
                mirPayState = if (mirPayConnected) ButtonState.Enabled else ButtonState.Hidden,
                samsungPayState = if (samsungPay.isLoading) ButtonState.Loading else ButtonState.Hidden,
                nfc = NfcState.Unavailable
            )
        }

        fun emptyCardsInfo() = CommunicationFullScreenView.State(
            CommunicationFullScreenView.State.Type.DESCRIPTION,
            title = Text.Resource(R.string.bank_sdk_card_details_no_cards)
        )

        const val HIDDEN = "••••"
    }
}
