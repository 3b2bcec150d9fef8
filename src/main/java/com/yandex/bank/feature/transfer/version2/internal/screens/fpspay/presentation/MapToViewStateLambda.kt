/*
 * Converts the enrollment domain state into the screen's view state in one pass. Toolbar data
 * mixes the entity's toolbar title and icon with the chosen agreement's logo, title and
 * description. The main image, button and hint come from the entity. A bottom sheet of agreements
 * is built only while the state holds a sheet. The URL lambdas in this package set each image's
 * tint.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.fpspay.presentation

import bottomsheet.ListSheetModel
import bottomsheet.SheetListItem
import bottomsheet.SheetListItemPayload
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ToolbarView
import enrollstate.FpsPayEnrollState
import enrollstate.FpsPayEnrollViewState
import enrollstate.SheetState
import images.ImageModel
import listitems.Divider
import mapping.toBottomSheetAccountItem
import ru.yandex.mobile.gasstations.R

/**
 * Holds the mapper only so it can reach its context when building the icons for the sheet rows.
 */
internal class MapToViewStateLambda(
    private val mapper: FpsPayEnrollViewStateMapper
) : (FpsPayEnrollState) -> FpsPayEnrollViewState {
    override fun invoke(state: FpsPayEnrollState): FpsPayEnrollViewState {
        val viewState = state.entity
        // With no agreement logo URL, the toolbar falls back to a gray placeholder drawable. A
        // missing agreement title or description stays null, and so does a missing toolbar icon.
        return FpsPayEnrollViewState(
            params = TransferToolbarView.State.Data(
                Text.from(viewState.toolbar.title),
                state.isLoading,
                state.agreement?.image?.imageUrl?.toImageModel(ConfigureToolbarLogoLambda)
                    ?: ImageModel.Resource(R.drawable.bank_sdk_account_placeholder_gray),
                state.agreement?.title?.let { Text.Constant(it) },
                state.agreement?.description?.let { Text.Constant(it) },
                ToolbarView.ToolbarState.ToolbarRightPart.Empty(),
                viewState.toolbar.icon?.toImageModel(ConfigureToolbarUrlLambda)
            ),
            title = viewState.title,
            subtitle = viewState.subtitle,
            image = viewState.image.toImageModel(MapToViewStateUrlLambda),
            buttonState = if (state.isButtonHidden) {
                // The button is hidden whenever the state says so, whatever the entity's button
                // text is.
                BankButtonView.ButtonState.Hidden
            } else {
                BankButtonView.ButtonState.Visible(viewState.button.text)
            },
            hintInfo = viewState.hintInfo,
            sheetState = state.sheet?.let { sheet ->
                val accounts = viewState.agreements.map { it.toBottomSheetAccountItem() }
                // The sheet exists only when state.sheet is non-null, and its rows cover every
                // agreement in the entity, not only the selected one.
                SheetState(
                    uiModel = ListSheetModel(
                        title = viewState.agreementsTitle,
                        items = buildList {
                            // Rows are matched to sheet.selected by id. If no account has that id,
                            // every row shows as unselected. If ids repeat, several rows are
                            // marked as selected.
                            accounts.forEachIndexed { index, account ->
                                val isSelected = sheet.selected.id == account.id
                                // The trailing icon uses the selected or unselected payment-method
                                // drawable, based on the same isSelected flag that the row
                                // receives.
                                val icon = v0.y(
                                    mapper.context,
                                    if (isSelected) R.drawable.bank_sdk_ic_selected_payment_method
                                    else R.drawable.bank_sdk_ic_unselected_payment_method
                                )
                                add(
                                    SheetListItem(
                                        account.image,
                                        Text.from(account.title),
                                        account.subtitle?.let { Text.from(it) },
                                        null,
                                        icon,
                                        SheetListItemPayload.Account(account),
                                        true,
                                        isSelected,
                                        false
                                    )
                                )
                                // Dividers go between items, not after the last one
                                if (index != accounts.lastIndex) {
                                    // Three accounts give five entries: item, divider, item,
                                    // divider, item. One account gives no divider, and no accounts
                                    // give an empty list.
                                    add(Divider)
                                }
                            }
                        },
                        showEverything = false
                    )
                )
            }
        )
    }
}
