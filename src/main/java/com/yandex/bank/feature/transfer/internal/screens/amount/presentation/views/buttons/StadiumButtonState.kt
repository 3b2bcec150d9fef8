/*
 * Turns each kind of transfer target into the state a stadium button is drawn from, pairing the
 * target with its StadiumButtonView.State. The public extension dispatches on the target's subtype
 * to one private builder per kind. Recipient buttons read the target's bank data, title, subtitle
 * and loading flag. Card-or-account and call buttons use fixed resources only and keep the target
 * just so clicks can report it.
 */
package com.yandex.bank.feature.transfer.internal.screens.amount.presentation.views.buttons

import android.widget.ImageView
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.widgets.common.StadiumButtonView
import imagemodel.ImageModel
import imagestyle.ImageStyle
import ru.yandex.mobile.gasstations.R
import transferbuttons.StadiumButtonState
import transferbuttons.TransferTarget

/**
 * The when has no else branch, so it must cover every subtype of TransferTarget; a new subtype
 * needs its own builder here before this compiles.
 */
internal fun TransferTarget.createStadiumButtonState(): StadiumButtonState {
    return when (this) {
        is TransferTarget.Recipient -> recipientState(this)
        is TransferTarget.CardOrAccount -> cardOrAccountState(this)
        is TransferTarget.Call -> callState(this)
    }
}

/**
 * The bank placeholder shows in two cases: as the fallback of the remote image when a themed image
 * exists, and as the whole image when it is null. The title is the first non-null of target title,
 * bank description and bank title; for example, a null title with a description present shows the
 * description. This is the only builder here that sets showEditButton and isExpanded to true.
 */
private fun recipientState(target: TransferTarget.Recipient) =
    StadiumButtonState(
        target = target,
        viewState = StadiumButtonView.State(
            imageModel = target.bank.themedImage?.toImageModel { imageUrl ->
                ImageModel.Remote.create(
                    imageUrl,
                    ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                    ImageStyle.Shape.CIRCLE
                )
            } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
            rightImageResId = R.drawable.bank_sdk_ic_arrow_long_top_white,
            clearButtonResId = R.drawable.bank_sdk_circle_right_button_background,
            rightButtonContentDescription = if (target.isLoading) {
                // While the target is loading, accessibility announces loading instead of the
                // transfer action, which keeps it in step with the isLoading flag passed below.
                Text.Resource(R.string.bank_sdk_transfer_accessibility_loading_text)
            } else {
                Text.Resource(R.string.bank_sdk_transfer_accessibility_make_transfer)
            },
            imageScaleType = ImageView.ScaleType.CENTER_CROP,
            title = Text.constant(
                target.title ?: target.bank.description ?: target.bank.title
            ),
            editImageResId = R.drawable.bank_sdk_ic_edit_pen,
            editContentDescription = Text.Resource(R.string.bank_sdk_transfer_accessibility_edit_recipient),
            showEditButton = true,
            subtitle = target.subtitle?.let { Text.constant(it) },
            gravity = 3,
            enableSharedTransition = true,
            isLoading = target.isLoading,
            isExpanded = true,
            isMasked = false
        ),
    )

/**
 * Reads nothing from the target beyond storing it. It is the only builder here that sets
 * showClearButton, and it disables shared transition. Its edit description reuses the title
 * string.
 */
private fun cardOrAccountState(target: TransferTarget.CardOrAccount) =
    StadiumButtonState(
        target = target,
        viewState = StadiumButtonView.State(
            imageModel = ImageModel.Resource(R.drawable.bank_sdk_ic_card_outline),
            showClearButton = true,
            rightImageResId = R.drawable.bank_sdk_ic_ban,
            clearButtonResId = R.color.bank_light_internal_transparent,
            rightButtonContentDescription = null,
            isLoading = false,
            title = Text.Resource(R.string.bank_sdk_transfer_to_card_or_account_title),
            editContentDescription = Text.Resource(R.string.bank_sdk_transfer_to_card_or_account_title),
            subtitle = Text.Resource(R.string.bank_sdk_transfer_to_card_or_account_subtitle),
            subtitleColor = R.attr.bankColor_textIcon_primary,
            gravity = 17,
            enableSharedTransition = false,
            isExpanded = false,
            isMasked = false
        ),
    )

/**
 * Like the card builder it uses only fixed resources, but it keeps shared transition on and leaves
 * subtitle, masking and the edit button at the State's defaults.
 */
private fun callState(target: TransferTarget.Call) =
    StadiumButtonState(
        viewState = StadiumButtonView.State(
            imageModel = ImageModel.Resource(R.drawable.bank_sdk_ic_call_outline),
            rightImageResId = R.drawable.bank_sdk_ic_arrow_short_forward,
            clearButtonResId = R.color.bank_light_internal_transparent,
            rightButtonContentDescription = null,
            isLoading = false,
            title = Text.Resource(R.string.bank_sdk_transfer_tranfert_to_title),
            editContentDescription = Text.Resource(R.string.bank_sdk_transfer_select_recipient),
            gravity = 17,
            enableSharedTransition = true,
            isExpanded = false
        ),
        target = target
    )
