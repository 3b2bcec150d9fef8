/*
 * Builds the me2me confirm screen's view state from a ConfirmInput, combining the server state
 * (input.state) with agreement info (input.info). Each image source is converted through one of
 * this package's mapper objects, and a bundled drawable is substituted where the source is null.
 * The payment method list is built only when input.payments is non-null; it interleaves method
 * rows with dividers and marks the selected row.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm

import android.widget.ImageView
import com.google.android.play.core.assetpacks.v0
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.transfer.utils.TransferToolbarView
import com.yandex.bank.core.transfer.utils.domain.entities.toWidget
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.StadiumButtonView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.core.presentation.toPaymentMethod
import jn.Divider
import qo.ImageModel
import ru.yandex.mobile.gasstations.R
import vz.ConfirmInput
import vz.ConfirmViewState
import vz.PaymentInfo
import vz.PaymentMethodsState
import w50.PaymentMethodAction
import w50.PaymentMethodItem
import w50.PaymentMethodList

/**
 * If the logo or its image is null, the toolbar shows the square logo resource, and the badge is
 * dropped when state.toolbar.image is null. The state's limitWidget takes priority over
 * info.unconditionalLimitWidget. The stadium button always has fixed flags: enabled, clickable, no
 * progress.
 */
internal fun TransferMe2MeConfirmViewStateMapper.mapToViewState(
    input: ConfirmInput
) = ConfirmViewState(
    toolbar = TransferToolbarView.ToolbarState(
        Text.from(input.state.toolbar.title),
        input.enabled,
        input.info.logo?.image?.toImageModel(
            mapper = ToolbarLogoMapper
        ) ?: ImageModel.Resource(R.drawable.bank_sdk_ic_yandex_logo_sqare_16),
        Text.from(input.info.title),
        Text.from(input.info.description),
        input.state.toolbar.image?.toImageModel(
            mapper = ToolbarImageMapper
        )?.let { image ->
            ToolbarView.ToolbarState.ToolbarRightPart.Badge(image = image)
        },
    ),
    title = input.state.header.title,
    subtitle = input.state.header.subtitle,
    unconditionalLimitWidget = (input.state.limitWidget
        ?: input.info.unconditionalLimitWidget)?.toWidget(),
    stadiumButton = StadiumButtonView.Model(
        icon = input.state.header.image.value?.toImageModel(
            mapper = StadiumButtonImageMapper
        ) ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder_without_background),
        scaleType = ImageView.ScaleType.CENTER_INSIDE,
        customTheme = R.drawable.bank_sdk_ic_arrow_long_top_white,
        customBackground = R.drawable.bank_sdk_circle_right_button_background,
        contentDescription = Text.Resource(R.string.bank_sdk_transfer_accessibility_make_transfer),
        topTitle = Text.from(input.state.header.button.topTitle),
        topTitleTextColorStateListAttr = null,
        bottomTitle = Text.from(input.state.header.button.bottomTitle),
        bottomTitleMaxLines = 3,
        enabled = true,
        progress = false,
        isClickable = true,
        progressBackground = false
    ),
    paymentMethodInfo = input.info.paymentInfoTitle?.let {
        // PaymentInfo exists only when paymentInfoTitle is non-null; the message and image are
        // each optional on their own, and the message is wrapped as constant text rather than
        // going through Text.from.
        PaymentInfo(
            title = Text.from(it),
            message = input.info.paymentInfoMessage?.let { message -> Text.Constant(message) },
            imageModel = input.info.paymentInfoImage?.toImageModel(
                mapper = PrimaryToolbarImageMapper
            )
        )
    },
    paymentMethods = input.payments?.let { payments ->
        PaymentMethodsState(
            PaymentMethodList(
                paymentMethodList = buildList {
                    // When this is set, it decides the selection for every row and overrides the
                    // default selection computed below.
                    val paymentMethodToCheck = payments.paymentMethodToCheck
                    // The agreement's own method is preselected only if it is among the state's agreements
                    val initialSelectedMethod = input.info.toPaymentMethod()
                    // If the agreement's method is not preselected, the first entry of
                    // input.paymentMethods is used, so selectedMethod is null only when that list
                    // is empty. Example: info method id A, agreement ids [B, C], methods [B, C]
                    // gives B.
                    val selectedMethod = if (input.state.agreements.any { it.id == initialSelectedMethod.id }) {
                        initialSelectedMethod
                    } else {
                        null
                    } ?: input.paymentMethods.firstOrNull()

                    // Rows are matched by id only, so if several methods share the matching id,
                    // each of them is marked selected.
                    input.paymentMethods.forEachIndexed { index, method ->
                        val isSelected =
                            paymentMethodToCheck?.let { it.id == method.id } ?: (selectedMethod?.id == method.id)

                        // The radio picture is chosen from the same isSelected flag that the item
                        // carries, so the icon and the selection state stay consistent.
                        val picture = v0.y(
                            context,
                            if (isSelected) {
                                R.drawable.bank_sdk_ic_selected_payment_method
                            } else {
                                R.drawable.bank_sdk_ic_unselected_payment_method
                            }
                        )

                        // Each row carries a Select action holding its own method, so tapping a
                        // row reports that exact method.
                        add(
                            PaymentMethodItem(
                                method.image,
                                Text.from(method.title),
                                method.subtitle?.let { Text.from(it) },
                                null,
                                picture,
                                PaymentMethodAction.Select(
                                    paymentMethod = method
                                ),
                                true,
                                isSelected,
                                false
                            )
                        )

                        // A divider goes between rows but not after the last one: three methods
                        // give row, divider, row, divider, row (five entries), and an empty list
                        // gives no entries.
                        if (index != input.paymentMethods.lastIndex) {
                            add(Divider)
                        }
                    }
                },
                isPhizLimitBannerVisible = false,
                subtitle = input.state.subtitle,
            )
        )
    }
)
