/*
 * Builds the account rows for a bottom sheet and the selected-account summaries from account,
 * bottom-sheet and self-transfer payloads, plus two helpers over TransferMainState. Each image
 * path wraps the themed URL entity as a cropped URL image with the bank placeholder drawable shown
 * while it loads. When no model is produced, it falls back to that drawable as a resource image.
 * Bottom-sheet entities take their agreement id from the payload that matches their deeplink type;
 * any other or missing deeplink is logged and yields null, so callers must handle a null result.
 * The functions keep no state and can be called in any order.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation

import agreements.AgreementSummaryEntity
import bottomsheet.BottomSheetAccountItem
import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity
import com.yandex.bank.core.common.domain.entities.toImageModel
import deeplinks.TransferDeeplink as Deeplink
import images.ImageModel
import imagemodel.ImagePlaceholder
import logging.Logger
import payloads.AccountPayload
import payloads.BottomSheetItemEntity
import payloads.SelfTransferPayload
import ru.yandex.mobile.gasstations.R
import scaling.ImageScale

/**
 * The agreement id goes into profileId, and description is always null here, whereas the
 * bottom-sheet entity mapping forwards its own description. A null imageEntity, or a null result
 * from toImageModel, gives the plain placeholder resource.
 */
internal fun getBottomSheetAccountItem(
    agreementId: String,
    title: String,
    subtitle: String?,
    imageEntity: ThemedImageUrlEntity?,
) = BottomSheetAccountItem(
    profileId = agreementId,
    title = title,
    subtitle = subtitle,
    imageUrl =
        imageEntity?.toImageModel { url ->
            ImageModel.Url(
                url,
                imageScale = ImageScale.Crop,
                placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
            )
        } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
    description = null,
)

/**
 * Same image rule as getBottomSheetAccountItem, but the result is an AgreementSummaryEntity whose
 * id and name come from agreementId and title.
 */
internal fun getSelectedAccountEntity(
    agreementId: String,
    title: String,
    subtitle: String?,
    imageEntity: ThemedImageUrlEntity?,
) = AgreementSummaryEntity(
    id = agreementId,
    name = title,
    subtitle = subtitle,
    circleImageUrl =
        imageEntity?.toImageModel { url ->
            ImageModel.Url(
                url,
                imageScale = ImageScale.Crop,
                placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
            )
        } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
)

/**
 * Applies mapper only to Success. Loading and Error come back as copies with unchanged fields, so
 * a transformation requested before data is available leaves the state as it was.
 */
internal fun TransferMainState.mapSuccess(
    mapper: (TransferMainState.Success) -> TransferMainState.Success,
) = when (this) {
    is TransferMainState.Loading -> copy()
    is TransferMainState.Error -> copy()
    is TransferMainState.Success -> mapper(this)
}

/**
 * Passes the fields straight through, with the payload's iconUrl used as the image entity.
 */
internal fun AccountPayload.toBottomSheetAccountItem() =
    getBottomSheetAccountItem(
        agreementId = agreementId,
        title = title,
        subtitle = subtitle,
        imageEntity = iconUrl
    )

internal fun BottomSheetItemEntity.toBottomSheetAccountItem(): BottomSheetAccountItem? {
    // The agreement id depends on the deeplink: Source reads sourceTransferPayload.agreementId and
    // Self reads selfTransferPayload.targetAgreementId. For example, a Self deeplink whose payload
    // has targetAgreementId "a1" gives profileId "a1", while a Source deeplink with no
    // sourceTransferPayload logs and returns null.
    val profileId = when (deeplink) {
        is Deeplink.Transfers.Source -> {
            val profileId = sourceTransferPayload?.agreementId
            if (profileId == null) {
                Logger.log("[transfers2] sourceAgreementId in sourceTransferPayload shouldn't be null")
                return null
            }
            profileId
        }

        is Deeplink.Transfers.Self -> {
            val profileId = selfTransferPayload?.targetAgreementId
            if (profileId == null) {
                Logger.log("[transfers2] targetAgreementId in selfTransferPayload shouldn't be null")
                return null
            }
            profileId
        }

        is Deeplink.Transfers.Other,
        is Deeplink.Phone,
        is Deeplink.Account,
        is Deeplink.Card,
        is Deeplink.Sbp,
        is Deeplink.Url,
        null -> {
            // Every non-transfer deeplink, and a missing one, is logged with the whole entity as
            // details and drops the item.
            Logger.log("[transfers2] unexpected deeplink in bottom sheet payload item", details = this)
            return null
        }
    }
    // Title, subtitle, image and description come from the entity itself, not from the transfer
    // payload; only the id is taken from the payload.
    return BottomSheetAccountItem(
        profileId = profileId,
        title = title,
        subtitle = subtitle,
        imageUrl =
            imageUrl.toImageModel { url ->
                ImageModel.Url(
                    url,
                    imageScale = ImageScale.Crop,
                    placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                )
            } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
        description = description,
    )
}

/**
 * Reuses the image model that is already built, so the summary shows the same image as the
 * bottom-sheet row, including the placeholder fallback.
 */
internal fun BottomSheetAccountItem.toSelectedAccountEntity() = AgreementSummaryEntity(
    id = profileId,
    name = title,
    subtitle = subtitle,
    circleImageUrl = imageUrl
)

internal fun AccountPayload.toSelectedAccountEntity() = getSelectedAccountEntity(
    agreementId = agreementId,
    title = title,
    subtitle = subtitle,
    imageEntity = iconUrl
)

internal fun BottomSheetItemEntity.toSelectedAccountEntity(): AgreementSummaryEntity? {
    // Resolves the id with the same deeplink rules as toBottomSheetAccountItem. Unlike that
    // function, the name, subtitle and image below are read from the matching payload rather than
    // from the entity's own fields.
    val profileId = when (deeplink) {
        is Deeplink.Transfers.Source -> {
            val profileId = sourceTransferPayload?.agreementId
            if (profileId == null) {
                Logger.log("[transfers2] sourceAgreementId in sourceTransferPayload shouldn't be null")
                return null
            }
            profileId
        }

        is Deeplink.Transfers.Self -> {
            val profileId = selfTransferPayload?.targetAgreementId
            if (profileId == null) {
                Logger.log("[transfers2] targetAgreementId in selfTransferPayload shouldn't be null")
                return null
            }
            profileId
        }

        is Deeplink.Transfers.Other,
        is Deeplink.Phone,
        is Deeplink.Account,
        is Deeplink.Card,
        is Deeplink.Sbp,
        is Deeplink.Url,
        null -> {
            Logger.log("[transfers2] unexpected deeplink in bottom sheet payload item", details = this)
            return null
        }
    }
    // Once the first when has passed, the deeplink is Source or Self and its payload held an id. A
    // null title in that payload becomes empty instead of dropping the result. The non-transfer
    // branches here and in the next two whens repeat the same log-and-null exit.
    val title = when (deeplink) {
        is Deeplink.Transfers.Source -> sourceTransferPayload?.title.orEmpty()
        is Deeplink.Transfers.Self -> selfTransferPayload?.targetTitle.orEmpty()
        is Deeplink.Transfers.Other,
        is Deeplink.Phone,
        is Deeplink.Account,
        is Deeplink.Card,
        is Deeplink.Sbp,
        is Deeplink.Url,
        null -> {
            Logger.log("[transfers2] unexpected deeplink in bottom sheet payload item", details = this)
            return null
        }
    }
    // The subtitle stays nullable and is passed through as it is.
    val subtitle = when (deeplink) {
        is Deeplink.Transfers.Source -> sourceTransferPayload?.subtitle
        is Deeplink.Transfers.Self -> selfTransferPayload?.targetSubtitle
        is Deeplink.Transfers.Other,
        is Deeplink.Phone,
        is Deeplink.Account,
        is Deeplink.Card,
        is Deeplink.Sbp,
        is Deeplink.Url,
        null -> {
            Logger.log("[transfers2] unexpected deeplink in bottom sheet payload item", details = this)
            return null
        }
    }
    // The image entity comes from the matching payload's icon field and may be null, which the
    // builder below turns into the placeholder.
    val imageEntity = when (deeplink) {
        is Deeplink.Transfers.Source -> sourceTransferPayload?.iconUrl
        is Deeplink.Transfers.Self -> selfTransferPayload?.targetIconUrl
        is Deeplink.Transfers.Other,
        is Deeplink.Phone,
        is Deeplink.Account,
        is Deeplink.Card,
        is Deeplink.Sbp,
        is Deeplink.Url,
        null -> {
            Logger.log("[transfers2] unexpected deeplink in bottom sheet payload item", details = this)
            return null
        }
    }
    return AgreementSummaryEntity(
        id = profileId,
        name = title,
        subtitle = subtitle,
        circleImageUrl = imageEntity?.let {
            // The placeholder is used when toImageModel yields null, and also below when
            // imageEntity is null. The builders above fall back to the placeholder in both cases.
            it.toImageModel { url ->
                ImageModel.Url(
                    url,
                    imageScale = ImageScale.Crop,
                    placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                )
            } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
        } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
    )
}

/**
 * Takes every field from the target side of the payload, with the same cropped-URL-or-placeholder
 * image rule as the other builders.
 */
internal fun SelfTransferPayload.toSelectedAccountEntity() = AgreementSummaryEntity(
    id = targetAgreementId,
    name = targetTitle,
    subtitle = targetSubtitle,
    circleImageUrl =
        targetIconUrl.toImageModel { url ->
            ImageModel.Url(
                url,
                imageScale = ImageScale.Crop,
                placeholder = ImagePlaceholder.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
            )
        } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
)

/**
 * Returns the state as Success, or null for Loading and Error, so callers can read success-only
 * fields with a safe call.
 */
internal fun TransferMainState.asSuccess() = this as? TransferMainState.Success
