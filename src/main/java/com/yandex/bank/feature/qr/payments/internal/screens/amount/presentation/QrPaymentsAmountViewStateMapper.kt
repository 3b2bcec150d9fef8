/*
 * Turns the amount screen's domain ViewState into the QrPaymentsAmountViewState that the UI
 * renders. mapToViewState builds the stadium button, toolbar, widgets, payment-method list and
 * error view from one snapshot, and most of these branch on isAgreement. Cashback, tooltip and
 * limit widget come from the validation state through small recursive helpers that follow a
 * Redirect to its target. The context is used only when picking the selection drawable for
 * payment-method rows, via v0.y.
 */
package com.yandex.bank.feature.qr.payments.internal.screens.amount.presentation

import android.content.Context
import android.widget.ImageView
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.common.domain.entities.WidgetEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.domain.entities.UnconditionalLimitWidgetEntity
import com.yandex.bank.core.transfer.utils.domain.entities.toWidget
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.qr.payments.internal.views.CashbackView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.mappers.toWidgetState
import amountscreen.PaymentMethodsBlock
import amountscreen.QrPaymentsAmountViewState
import amountscreen.TooltipData
import amountscreen.TooltipState
import amountscreen.ValidationState
import amountscreen.ViewState
import amountscreen.WidgetsBlock
import cashback.CashbackInfo
import divider.DividerItem
import image.ImageModel
import image.ImageOptions
import mapper.StateMapper
import paymentmethods.PaymentMethodAction
import paymentmethods.PaymentMethodItem
import paymentmethods.PaymentMethodsContent
import tint.ImageTint
import ru.yandex.mobile.gasstations.R

/**
 * Holds no state beyond the context, so one instance can map any number of snapshots in any order.
 */
internal class QrPaymentsAmountViewStateMapper(
    private val context: Context
) : StateMapper<ViewState, QrPaymentsAmountViewState> {

    /**
     * Redirect recurses into its target, so a chain of redirects resolves to the first
     * non-redirect state. Empty gives no cashback view, and so does Data or Alternative whose
     * cashback is null.
     */
    private fun mapCashbackView(state: ValidationState): CashbackView.State? = when (state) {
        ValidationState.Empty -> null
        is ValidationState.Redirect -> mapCashbackView(state.target)
        is ValidationState.Data -> buildCashback(state.cashback)
        is ValidationState.Alternative -> buildCashback(state.cashback)
    }

    /**
     * Amount and currency are joined with a single space, so amount 50 with currency "RUB" shows
     * "50 RUB". When toImageModel gives null, the gray account placeholder is used instead. URL
     * images show the bank placeholder while loading and on failure.
     */
    private fun buildCashback(
        cashback: CashbackInfo?
    ): CashbackView.State? = cashback?.let {
        CashbackView.State(
            titleText = Text.from(it.text),
            cashbackText = Text.from("${it.amount} ${it.currency}"),
            image = it.image.toImageModel { url ->
                ImageModel.fromUrl(
                    url = url,
                    failureOptions = ImageOptions.Placeholder(R.drawable.bank_sdk_ic_bank_placeholder),
                    tint = ImageTint.Logo,
                    loadingOptions = ImageOptions.Placeholder(R.drawable.bank_sdk_ic_bank_placeholder)
                )
            } ?: ImageModel.Resource(R.drawable.bank_sdk_account_placeholder_gray)
        )
    }

    /**
     * Follows Redirect the same way as mapCashbackView, so a redirect shows the tooltip of the
     * state it points to.
     */
    private fun getTooltipText(state: ValidationState): TooltipState? = when (state) {
        ValidationState.Empty -> null
        is ValidationState.Redirect -> getTooltipText(state.target)
        is ValidationState.Data -> buildTooltip(state.tooltip)
        is ValidationState.Alternative -> buildTooltip(state.tooltip)
    }

    /**
     * A tooltip without text maps to null as a whole. The return inside let leaves buildTooltip,
     * so any description or image is dropped too. The image has no loading or failure placeholder.
     */
    private fun buildTooltip(
        tooltip: TooltipData?
    ): TooltipState? = tooltip?.let {
        TooltipState(
            title = Text.from(it.text ?: return null),
            description = it.description?.let { description -> Text.Constant(description) },
            image = it.image?.toImageModel { url ->
                ImageModel.Url(
                    url = url,
                    tint = ImageTint.Tooltip
                )
            }
        )
    }

    /**
     * The limit entity is passed through unconverted. Conversion to a widget happens only in
     * agreement mode, in mapToViewState.
     */
    private fun getLimitWidgetEntity(
        state: ValidationState
    ): UnconditionalLimitWidgetEntity? = when (state) {
        ValidationState.Empty -> null
        is ValidationState.Redirect -> getLimitWidgetEntity(state.target)
        is ValidationState.Data -> state.limit
        is ValidationState.Alternative -> state.limit
    }

    override fun ViewState.mapToViewState(): QrPaymentsAmountViewState {
        val state = this
        // The button exists only when stadium is non-null. Inside run, leftImageUrl, primaryText
        // and secondaryText are read from the stadium object.
        val stadiumState = state.stadium?.run {
            // A Redirect validation means the next state is still being resolved. The button then
            // shows the loading title and spinner but stays enabled and clickable.
            val isLaborResolvingRequestText = state.validation is ValidationState.Redirect
            val titleText = if (isLaborResolvingRequestText) {
                Text.Resource(R.string.bank_sdk_qr_payment_accessibility_loading_text)
            } else {
                Text.Resource(R.string.bank_sdk_qr_payment_tab_for_payment)
            }
            StadiumButtonView.State(
                titleImage = leftImageUrl.toImageModel { url ->
                    ImageModel.fromUrl(
                        url = url,
                        failureOptions = ImageOptions.Placeholder(
                            R.drawable.bank_sdk_ic_bank_placeholder_without_background
                        ),
                        tint = ImageTint.Logo,
                        loadingOptions = ImageOptions.Placeholder(
                            R.drawable.bank_sdk_ic_bank_placeholder_without_background
                        )
                    )
                },
                titleImageScaleTypeCenterCrop = ImageView.ScaleType.CENTER_INSIDE,
                emptyTitleIconRes = R.drawable.bank_sdk_ic_arrow_long_top_white,
                emptyTitleIconBackgroundRes = R.drawable.bank_sdk_circle_right_button_background,
                titleText = titleText,
                buttonText = primaryText,
                titleIcon = null,
                isEnabled = true,
                secondaryText = secondaryText,
                maxLines = 3,
                showTitleIcon = true,
                isLoading = isLaborResolvingRequestText,
                isClickable = true,
                isSkeleton = false
            )
        }
        // Agreement mode gets the Loaded toolbar with the agreement's header image, title and
        // description. Otherwise the Loading variant shows only the toolbar title, subtitle and
        // image.
        val toolbarState = if (state.isAgreement) {
            TransferToolbarView.State.Loaded(
                title = Text.from(state.toolbar.title),
                isBackButtonVisible = true,
                titleImage = (state.agreement?.headerImage?.image?.toImageModel {
                    ImageModel.Url(
                        url = it,
                        failureOptions = ImageOptions.Placeholder(
                            R.drawable.bank_sdk_account_placeholder_gray
                        ),
                        tint = ImageTint.Accent,
                        loadingOptions = ImageOptions.Placeholder(
                            R.drawable.bank_sdk_account_placeholder_gray
                        )
                    )
                }) ?: ImageModel.Resource(R.drawable.bank_sdk_account_placeholder_gray),
                agreementTitle = state.agreement?.title?.let { Text.from(it) },
                subtitle = state.agreement?.description?.let { Text.from(it) },
                rightPart = state.toolbar.image?.toImageModel {
                    // Here a missing toolbar image leaves rightPart null. The non-agreement branch
                    // falls back to ToolbarRightPart.Empty instead.
                    ImageModel.Url(
                        url = it,
                        tint = ImageTint.Default
                    )
                }?.let(ToolbarView.ToolbarState.ToolbarRightPart::Image)
            )
        } else {
            // While status is LOADING the subtitle is hidden with Text.Empty. Every other status
            // shows the toolbar's subtitle.
            TransferToolbarView.State.Loading(
                title = Text.from(state.toolbar.title),
                subtitle = if (state.status != AmountStatus.LOADING) {
                    Text.from(state.toolbar.subtitle)
                } else {
                    Text.Empty
                },
                rightPart = state.toolbar.image?.toImageModel { url ->
                    ImageModel.fromUrl(url = url, tint = ImageTint.Accent)
                }?.let(ToolbarView.ToolbarState.ToolbarRightPart::Image)
                    ?: ToolbarView.ToolbarState.ToolbarRightPart.Empty
            )
        }

        // orEmpty turns an unknown currency into an empty symbol. Outside agreement mode one
        // widget is shown. It is the first INFO widget matching the amount, else the first
        // matching widget of any type, else none.
        return QrPaymentsAmountViewState(
            stadiumButton = stadiumState,
            toolbar = toolbarState,
            currencySymbol = NumberFormatUtils.getCurrencySymbol(state.currency).orEmpty(),
            amount = state.amount,
            amountText = state.amountText,
            widgets = WidgetsBlock(
                widget = if (!state.isAgreement) state.widgets?.let { widgets ->
                    widgets.find { widget ->
                        widget.type == WidgetEntity.Type.INFO && widget.matches(state.amount)
                    } ?: widgets.find { widget ->
                        widget.matches(state.amount)
                    }
                }?.toWidgetState() else null,
                unconditionalLimitWidget = if (state.isAgreement) {
                    // In agreement mode the regular widget is suppressed and only the
                    // unconditional limit widget from validation is shown, if there is one.
                    getLimitWidgetEntity(state.validation)?.toWidget()
                } else {
                    null
                }
            ),
            status = state.status,
            cashback = mapCashbackView(state.validation),
            paymentMethodsBlock = if (state.isAgreement) state.paymentMethods?.run {
                // Rows are built from every available agreement in list order. The current
                // agreement is converted separately so it can be checked against that list.
                val agreementItem = state.agreement?.toBottomSheetItem()
                val paymentMethodItems = state.agreements.map { it.toBottomSheetItem() }
                // The current agreement is used only if it is still among the available ones
                val selectedPaymentMethod = agreementItem?.takeIf { selected ->
                    state.agreements.any { it.agreementId == selected.id }
                } ?: paymentMethodItems.lastOrNull()
                // When the current agreement is missing or no longer available, the last row is
                // selected. With agreements [A, B, C] and current D, C gets the selected mark.
                PaymentMethodsBlock(
                    badge = PaymentMethodsContent(
                        items = paymentMethodItems.flatMapIndexed { i, current ->
                            val isSelected = selected?.let { it.id == current.id }
                                ?: (selectedPaymentMethod?.id == current.id)
                            // Each row is followed by a divider, except the row whose index equals
                            // the last index of state.agreements. Because map keeps the size,
                            // three agreements give row, divider, row, divider, row.
                            listOf(
                                PaymentMethodItem(
                                    leftImage = current.image,
                                    title = Text.from(current.title),
                                    subtitle = current.description?.let { Text.from(it) },
                                    badgeText = null,
                                    rightImage = v0.y(
                                        context,
                                        if (isSelected) {
                                            // The same isSelected flag chooses this drawable and
                                            // is set on the item, so the icon and the selection
                                            // state always agree.
                                            R.drawable.bank_sdk_ic_selected_payment_method
                                        } else {
                                            R.drawable.bank_sdk_ic_unselected_payment_method
                                        }
                                    ),
                                    action = PaymentMethodAction.Select(current),
                                    selectable = true,
                                    isSelected = isSelected,
                                    isPlus = false
                                )
                            ) + if (i == state.agreements.lastIndex) {
                                // The last row has no trailing divider, so the list ends on an
                                // item.
                                emptyList()
                            } else {
                                listOf(DividerItem.Default)
                            }
                        },
                        isLoading = false,
                        paymentMethodsFooterText = Text.from(state.footerText)
                    )
                )
            } else {
                // Outside agreement mode, or when paymentMethods is null, no payment-method block
                // is shown.
                null
            },
            bottomTooltipText = getTooltipText(state.validation),
            errorViewState = state.error?.let { error ->
                if (state.isAgreement) {
                    // Agreement-mode errors show the error's own title. When the description is
                    // null, the generic error message resource is used instead.
                    ErrorView.State(
                        titleText = Text.from(error.title),
                        bodyText = error.description?.let { Text.from(it) }
                            ?: Text.Resource(R.string.bank_sdk_common_error_view_message)
                    )
                } else {
                    // Outside agreement mode the error's content is ignored and a default
                    // ErrorView.State is shown; only the presence of an error matters.
                    ErrorView.State()
                }
            }
        )
    }
}
