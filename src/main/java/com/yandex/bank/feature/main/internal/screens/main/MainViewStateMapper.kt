/*
 * Turns the products screen's MainState into the one view state its views draw, computing every
 * field anew each time. Products and offers are read through dataOrNull. Each product goes through
 * toViewState, and each div row gets an id from its position or its offer id.
 */
package com.yandex.bank.feature.main.internal.screens.main

import com.yandex.bank.feature.main.internal.widgets.ProductView
import com.yandex.bank.feature.main.internal.widgets.ProductsLayout
import com.yandex.bank.feature.main.internal.widgets.UserCardsButtonView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.BankCardIconView
import com.yandex.bank.widgets.common.ErrorView
import divitems.DivListItem
import entrypoint.CardsEntryPointState
import com.yandex.bank.core.mvp.StateMapper
import images.ImageModel
import loading.LoadingState
import mainscreen.AvatarState
import mainscreen.BannerDiv
import mainscreen.OffersDiv
import mainscreen.WidgetDiv
import mainstate.MainState
import mainstate.MainViewState
import products.ProductItemEntity
import ru.yandex.mobile.gasstations.R

/**
 * The skeleton until products first load, the error when nothing loaded, else the products (kept while refreshing):
 * each product as a card (with its bank card when the server shows one), then the screen's div rows (banners and widgets) and the offers recommended.
 */
internal class MainViewStateMapper : StateMapper<MainState, MainViewState> {

    override fun mapToViewState(state: MainState): MainViewState {
        // isLoading is true only when no products are at hand and the state is Loading; a Loading
        // state that still yields data shows the content.
        val products = state.products.dataOrNull()
        val offers = state.offers.dataOrNull()
        // Screen items are keyed by index, e.g. screen_item_0 and screen_item_1, so their ids
        // follow the server's order. Offers come after them, keyed by offer id, e.g. offer_42. The
        // avatar falls back to a placeholder without an image model. userCardsButtonState is null
        // unless the entry point status is Success.
        return MainViewState(
            isLoading = products == null && state.products is LoadingState.Loading,
            isError = state.products is LoadingState.Error,
            isContentVisible = products != null,
            products = products?.products.orEmpty(),
            errorState = (state.products as? LoadingState.Error)?.let { ErrorView.State(it.error) },
            productsState = products?.let { data ->
                ProductsLayout.ProductsViewState(data.products.map { it.toViewState() })
            },
            items = products?.screenItems.orEmpty().mapIndexed { index, item ->
                DivListItem("screen_item_$index", if (item.itemType == BANNER_TYPE) BannerDiv else WidgetDiv, item.data)
            } + offers?.offers.orEmpty().map { offer ->
                DivListItem("offer_${offer.offerId}", OffersDiv(offer.offerId, offers?.requestId), offer.data)
            },
            avatar = state.avatarImageModel?.let { AvatarState.Image(it) } ?: AvatarState.Placeholder,
            isBankLogoVisible = state.mainLogoUrlModel != null,
            // The SDK has no QR scanner of its own to open.
            isQrVisible = false,
            userCardsButtonState = (state.userCardsEntryPointStatus as? CardsEntryPointState.Success)?.let { UserCardsButtonView.State.Data() },
            supportButton = MainViewState.SupportButton(state.supportStatus.isEnabled, state.supportStatus.icon, state.supportStatus.descptionText),
        )
    }

    /**
     * A collapsed product uses collapsedTitle and the small style and shows collapsedSubtitle.
     * When collapsedSubtitle is null it shows subtitle instead. An expanded product always shows
     * title and subtitle. isVisible alone decides whether the bank card icon shows. Background
     * image url, prize and border are never set here.
     */
    private fun ProductItemEntity.toViewState() = ProductView.State(
        backgroundColor = backgroundColor,
        backgroundImageUrl = null,
        icon = icon,
        title = if (isCollapsed) collapsedTitle else title,
        balance = if (isCollapsed) collapsedSubtitle ?: subtitle else subtitle,
        textColor = titleColor,
        buttonAction = button?.action,
        buttonState = button?.text?.let { BankButtonView.State.Default(it) },
        // The account's card, when the server shows it, opens the card's screen.
        topRightContent = if (isVisible) ProductView.TopRightContent.BankCard(BankCardIconView.State(ImageModel.Resource(R.drawable.bank_sdk_ic_bank_card))) else null,
        backgroundAnimation = image,
        prizeState = null,
        borderColor = null,
        agreementId = agreementId,
        style = if (isCollapsed) ProductView.ProductViewStyle.SMALL else ProductView.ProductViewStyle.DEFAULT,
        action = action,
        displayTypeName = id,
    )

    private companion object {
        // Compared exactly with each screen item's itemType; any other value, or none, gives a
        // widget row.
        const val BANNER_TYPE = "banner"
    }
}
