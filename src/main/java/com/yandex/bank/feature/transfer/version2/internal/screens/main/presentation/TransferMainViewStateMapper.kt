/*
 * Converts the transfer main screen's domain state into the view state the screen renders. A
 * Success state becomes either a navigation skeleton or full content, built from several parts: a
 * wide button for the chosen recipient, a row of round buttons for the other recipients, a
 * toolbar, the balance, an optional account-choice bottom sheet and a tooltip. Error and Loading
 * states map straight to their view counterparts. Tooltips are resolved by a private recursive
 * helper that unwraps loading wrappers down to the source inside them. The only stored state is a
 * Context, which is passed along with a drawable id for each bottom sheet row icon.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation

import android.content.Context
import android.widget.ImageView

import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.domain.entities.toWidget
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.CircleButtonView
import com.yandex.bank.widgets.common.CircleButtonsListView
import com.yandex.bank.widgets.common.StadiumButtonView

import deeplink.Deeplink2

import divider.DividerItem

import imageconfig.ImageConfig

import images.ImageModel
import images.ImagePlaceholder

import limitwidget.selectedRecipientLimitWidget

import mainitems.CircleButtonsItem
import mainitems.StadiumButtonItem

import mainscreen.ButtonSource
import mainscreen.MainViewState
import mainscreen.TooltipSource
import mainscreen.TooltipState

import selectoption.Router
import selectoption.SelectOptionItem
import selectoption.TaskExecutor

import ru.yandex.mobile.gasstations.R

import mapper.StateMapper

/**
 * Implements StateMapper through a member extension function, so mapToViewState is called on a
 * TransferMainState from within this mapper's scope.
 */
internal class TransferMainViewStateMapper(
    private val context: Context
) : StateMapper<TransferMainState, MainViewState> {

    /**
     * The when is exhaustive over Success, Error and Loading, and each branch yields exactly one
     * MainViewState.
     */
    override fun TransferMainState.mapToViewState(): MainViewState = when (val state = this) {
        is TransferMainState.Success -> {
            // When navigation is required, no content is built from the rest of the Success state;
            // a default skeleton flagged with needNavigation = true is returned instead.
            if (state.params.requireNavigation) {
                MainViewState.Skeleton(needNavigation = true, skeletonType = SkeletonType.DEFAULT)
            } else {
                // The wide button exists only when a recipient is selected; if selectedRecipient
                // is null, it stays null, drops out of items and disables the recipient filtering
                // below.
                val stadiumButtonItem = state.selectedRecipient?.let { recipient ->
                    val showSpinner = state.tooltip is TooltipSource.Loading
                    StadiumButtonItem(
                        button = StadiumButtonView.State(
                            image = when (recipient) {
                                is ButtonSource.Bank -> {
                                    // The Bank branch has no resource fallback: a null icon URL,
                                    // or a null result from toImageModel, leaves the button image
                                    // null.
                                    recipient.bank.iconUrl?.toImageModel {
                                        ImageModel.Url(
                                            url = it, placeholder = ImagePlaceholder.Resource(
                                                R.drawable.bank_sdk_ic_bank_placeholder_without_background
                                            ),
                                            config = ImageConfig.HeadBackgroundPlaceholder,
                                            placeholder2x = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder_without_background)
                                        )
                                    }
                                }

                                is ButtonSource.SelectedAccount -> recipient.account.image
                                is ButtonSource.SelectedSubject -> recipient.account.image
                                is ButtonSource.Requisites -> {
                                    // Requisites always yield an image, because a null conversion
                                    // falls back to the bank placeholder drawn without a
                                    // background.
                                    recipient.details.image.toImageModel {
                                        ImageModel.Url(
                                            url = it,
                                            placeholder = ImagePlaceholder.Resource(
                                                R.drawable.bank_sdk_ic_bank_placeholder_without_background
                                            ),
                                            config = ImageConfig.HeadBackgroundPlaceholder,
                                            placeholder2x = ImagePlaceholder.Resource(
                                                R.drawable.bank_sdk_ic_bank_placeholder_without_background
                                            )
                                        )
                                    }
                                        ?: ImageModel.Resource(
                                            R.drawable.bank_sdk_ic_bank_placeholder_without_background
                                        )
                                }
                            },
                            imageScaleType = ImageView.ScaleType.CENTER_INSIDE,
                            endIconRes = R.drawable.bank_sdk_ic_arrow_long_top_white,
                            endIconBackgroundRes = R.drawable.bank_sdk_circle_right_button_background,
                            secondaryText = when (recipient) {
                                is ButtonSource.Bank -> recipient.bank.bic
                                is ButtonSource.SelectedAccount -> recipient.account.subtitle
                                is ButtonSource.SelectedSubject -> recipient.account.subtitle
                                is ButtonSource.Requisites -> recipient.description
                            }?.let(Text::Constant),
                            mainText = Text.TextFactory.constant(
                                when (recipient) {
                                    is ButtonSource.Bank -> recipient.bank.name
                                    is ButtonSource.SelectedAccount -> recipient.account.title
                                    is ButtonSource.SelectedSubject -> recipient.account.title
                                    is ButtonSource.Requisites -> recipient.details.title
                                }
                            ),
                            mainTextStartIcon = when (recipient.recipientInfo.deeplink) {
                                // The edit pen appears only for Phone, manual Requisites and Card
                                // deeplinks; every other deeplink passes 0 as the resource id.
                                Deeplink2.Phone, Deeplink2.Requisites.Manual, Deeplink2.Card -> true
                                else -> false
                            }.let { isEditable -> if (isEditable) R.drawable.bank_sdk_ic_edit_pen else 0 },
                            contentDescription = Text.Resource(R.string.bank_sdk_transfer_accessibility_edit_recipient),
                            isButtonEnabled = true,
                            isFullWidth = true,
                            showEndIconContainer = recipient is ButtonSource.SelectedAccount || recipient is ButtonSource.SelectedSubject,
                            endIconSpinner = false,
                            secondaryTextIsUnderlined = true,
                            secondaryTextMaxLines = 3,
                            isLoading = showSpinner,
                            contentDescription2 = if (showSpinner) {
                                // While the tooltip loads, the action is announced as loading
                                // rather than as making a transfer.
                                Text.Resource(R.string.bank_sdk_qr_payment_accessibility_loading_text)
                            } else {
                                Text.Resource(R.string.bank_sdk_transfer_accessibility_make_transfer)
                            }
                        ),
                        widget = selectedRecipientLimitWidget(state.tooltip)?.toWidget()
                    )
                }
                // The selected recipient is not repeated among the action buttons
                val (circleButtonsItem, hasActionButtons) = state.subject.recipients
                    .let { recipients ->
                        if (stadiumButtonItem != null) {
                            // Matching is by id, so with recipients a, b, c and selected recipient
                            // b, the buttons shown are a and c.
                            recipients.filter {
                                it.id != state.selectedRecipient?.recipientInfo?.id
                            }
                        } else {
                            // No wide button means no selected recipient, so every recipient gets
                            // a round button.
                            recipients
                        }
                    }.map { recipient ->
                        CircleButtonView.ButtonState(
                            id = recipient.id,
                            image = recipient.image.toImageModel {
                                // Round buttons use the bank placeholder with a background, unlike
                                // the wide button's placeholder without one, and fall back to it
                                // when conversion returns null.
                                ImageModel.Url(
                                    url = it,
                                    placeholder = ImagePlaceholder.Resource(
                                        R.drawable.bank_sdk_ic_bank_placeholder
                                    ),
                                    config = ImageConfig.HeadBackgroundPlaceholder,
                                    placeholder2x = ImagePlaceholder.Resource(
                                        R.drawable.bank_sdk_ic_bank_placeholder
                                    )
                                )
                            } ?: ImageModel.Resource(
                                R.drawable.bank_sdk_ic_bank_placeholder
                            ),
                            title = Text.TextFactory.constant(
                                recipient.title
                            ),
                            isHighlighted = recipient.isHighlighted,
                            subtitle = recipient.subtitle?.let(Text.TextFactory::constant)
                        )
                    }.let { buttons ->
                        CircleButtonsItem(CircleButtonsListView.ListState(buttons)) to buttons.isNotEmpty()
                    }
                // The round-button item is always built, even for an empty list, but the divider
                // is set only when at least one button survives the filtering.
                MainViewState.Content(
                    toolbarState = TransferToolbarView.State.Content(
                        title = state.title?.let(Text.TextFactory::constant),
                        showBadge = state.showBadge,
                        image = state.subject.image?.toImageModel {
                            // The toolbar avatar falls back to the gray account placeholder when
                            // the subject has no image or its conversion yields null; a null
                            // subText becomes Text.Empty rather than null.
                            ImageModel.Url(
                                url = it,
                                placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_account_placeholder_gray),
                                config = ImageConfig.LightAvatarWithPlaceholder,
                                placeholder2x =
                                ImagePlaceholder.Resource(R.drawable.bank_sdk_account_placeholder_gray)
                            )
                        } ?: ImageModel.Resource(R.drawable.bank_sdk_account_placeholder_gray),
                        mainText = Text.TextFactory.constant(state.subject.mainText),
                        subText = state.subject.subText?.let(Text.TextFactory::constant) ?: Text.Empty
                    ),
                    balance = state.balance,
                    currency = NumberFormatUtils.getCurrencySymbol(state.currencyCode).orEmpty(),
                    accountNumber = state.accountNumber,
                    items = listOf(
                        circleButtonsItem,
                        stadiumButtonItem
                    ).filterNotNull(),
                    divider = hasActionButtons,
                    selectOptionViewState = state.bottomSheet?.let { bottomSheet ->
                        val selectedItem = bottomSheet.selectedItem
                        // For SUBJECT the list is null when subjectsList or its accounts are
                        // absent; entries are treated as nullable and null ones are skipped when
                        // rows are built.
                        val items = when (bottomSheet.type) {
                            AccountsBottomSheet.Type.SUBJECT -> {
                                state.subjectsList?.accounts?.map {
                                    it.toBottomSheetAccountItem()
                                }
                            }

                            AccountsBottomSheet.Type.MAIN -> {
                                state.mainSubjectsList.map {
                                    it.toBottomSheetAccountItem()
                                }
                            }
                        }
                        // The default selection comes from the selected recipient's account for
                        // SUBJECT, but only when that recipient is a SelectedSubject or
                        // SelectedAccount, and from the current subject for MAIN.
                        val selectedModel = when (bottomSheet.type) {
                            AccountsBottomSheet.Type.SUBJECT -> {
                                when (state.selectedRecipient) {
                                    is ButtonSource.SelectedSubject -> state.selectedRecipient.account
                                    is ButtonSource.SelectedAccount -> state.selectedRecipient.account
                                    else -> null
                                }
                            }

                            AccountsBottomSheet.Type.MAIN -> {
                                state.subject.toSelectedAccountEntity()
                            }
                        }?.takeIf { model ->
                            val isAvailable =
                                items?.any { it?.id == model.id } == true
                            // A default whose id is absent from the list is dropped in favour of
                            // the first entry; with list ids x, y and a default id z, x becomes
                            // the default, and an empty or null list leaves it null.
                            isAvailable
                        } ?: items?.firstOrNull()?.toSelectedAccountEntity()
                        SelectAccountOptionViewState(
                            items = Router(
                                items = buildList {
                                    items?.forEachIndexed { index, item ->
                                        if (item != null) {
                                            // An explicit selection in the bottom sheet overrides
                                            // the derived default; with selectedItem y and default
                                            // x, only row y is marked selected.
                                            val isSelected = if (selectedItem != null) {
                                                selectedItem.id == item.id
                                            } else {
                                                selectedModel?.id == item.id
                                            }
                                            // The icon is requested with the selected or
                                            // unselected payment-method drawable, matching
                                            // isSelected for this row.
                                            val icon = v0.y(
                                                context,
                                                if (isSelected) {
                                                    R.drawable.bank_sdk_ic_selected_payment_method
                                                } else {
                                                    R.drawable.bank_sdk_ic_unselected_payment_method
                                                }
                                            )
                                            // Each row carries its source item in an
                                            // AccountSelected action, so a tap hands the whole
                                            // item back; rows draw only a top divider.
                                            val selectItem = SelectOptionItem(
                                                image = item.image,
                                                headline = Text.TextFactory.constant(item.title),
                                                subtitle = item.subtitle?.let(Text.TextFactory::constant),
                                                trailingText = null,
                                                icon = icon,
                                                actionId = TaskExecutor.AccountSelected(
                                                    item
                                                ),
                                                showTopDivider = true,
                                                isSelected = isSelected,
                                                showBottomDivider = false
                                            )
                                            add(selectItem)
                                            // A divider follows every row except the last non-null
                                            // entry, so no divider trails the list.
                                            if (index != items.indexOfLast { it != null }) {
                                                add(DividerItem)
                                            }
                                        }
                                    }
                                },
                                enablePadding = false,
                                title = Text.TextFactory.constant(bottomSheet.title)
                            ),
                            type = when (bottomSheet.type) {
                                // The bottom sheet type maps one to one onto the view state's
                                // type.
                                AccountsBottomSheet.Type.SUBJECT -> SelectAccountOptionViewState.Type.SUBJECT
                                AccountsBottomSheet.Type.MAIN -> SelectAccountOptionViewState.Type.MAIN
                            }
                        )
                    },
                    footerText = state.footer?.let(Text.TextFactory::constant),
                    moreButtonEnabled = state.selectedRecipient?.recipientInfo?.isMoreEnabled == true,
                    tooltipState = getTooltipText(
                        tooltipSource = state.tooltip
                    )
                )
            }
        }

        is TransferMainState.Error -> {
            // Errors pass through unchanged as the main error of the error view state.
            MainViewState.Error(
                mainError = state.error
            )
        }

        is TransferMainState.Loading -> {
            // Loading skeletons never request navigation and keep the skeleton type chosen by the
            // state.
            MainViewState.Skeleton(
                needNavigation = false,
                skeletonType = state.skeletonType
            )
        }
    }

    /**
     * Returns null for None, and for Info or Warning when their data or its title is null; a
     * missing title hides the tooltip even if text or an image is present.
     */
    private fun getTooltipText(tooltipSource: TooltipSource): TooltipState? {
        return when (tooltipSource) {
            TooltipSource.None -> null

            is TooltipSource.Loading -> {
                // Loading only wraps another source, so the tooltip text of the wrapped source is
                // still shown while the wide button spins; nested Loading wrappers unwrap one
                // level per call.
                getTooltipText(tooltipSource.source)
            }

            is TooltipSource.Info -> tooltipSource.data?.let { data ->
                val title = data.title ?: return@let null
                // Text and image are optional; an image URL is shown with the Prize config and no
                // placeholder.
                TooltipState(
                    mainText = Text.TextFactory.constant(title),
                    text = data.text?.let(Text::Constant),
                    image = data.image?.toImageModel { url ->
                        ImageModel.Url(
                            url = url,
                            config = ImageConfig.Prize
                        )
                    }
                )
            }

            is TooltipSource.Warning -> tooltipSource.data?.let { data ->
                val title = data.title ?: return@let null
                // Warnings build the same TooltipState as Info, so the result does not record
                // which kind it came from.
                TooltipState(
                    mainText = Text.TextFactory.constant(title),
                    text = data.text?.let(Text::Constant),
                    image = data.image?.toImageModel { url ->
                        ImageModel.Url(
                            url = url,
                            config = ImageConfig.Prize
                        )
                    }
                )
            }
        }
    }
}
