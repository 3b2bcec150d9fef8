/*
 * Converts a transfers-page network DTO into the domain TransferPageEntity. It runs as an
 * extension on Transfer2Repository so that it can use that repository's deeplinkParser. Each
 * agreement becomes an AccountPayload: its buttons are mapped first, including nested bottom-sheet
 * items and optional requisites validation rules, and then its optional prerequisite is resolved
 * against those already-mapped buttons. A prerequisite that points at no mapped button, or carries
 * none of the three known payloads, is logged and becomes null, and the rest of the page is still
 * built. The top-level title, default money value and sheet title are copied unchanged.
 */
package com.yandex.bank.feature.transfer.version2.internal.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransfersPageDto
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.AccountPayload
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.AgreementPrerequisiteEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.BottomSheetEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.BottomSheetItemEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.ReferenceToButtonEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesLegalTransferFieldsEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesLegalTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesPersonTransferFieldsEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.RequisitesPersonTransferPayloadEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferButtonEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.domain.entities.TransferPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.main.presentation.getSelectedAccountEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.phone.PhoneInputSource
import logging.Logger
import transfer.ButtonSource

/**
 * The accounts list keeps the DTO's agreement order and size, and each agreement's buttons keep
 * their DTO order.
 */
internal fun Transfer2Repository.toTransferPageEntity(dto: TransfersPageDto) = TransferPageEntity(
    accounts = dto.agreements.map { agreement ->
        val buttons = agreement.buttons.map { button ->
            TransferButtonEntity(
                id = button.id,
                title = button.title,
                subtitle = button.hint,
                image = button.themedImage.toThemedImageUrlEntity(),
                isEnabled = button.enabled,
                deeplink = button.action?.let {
                    // The deeplink is parsed only when the button has an action string; otherwise
                    // it stays null.
                    deeplinkParser.parse(it)
                },
                isCommentEnabled = button.isCommentFieldEnabled,
                itemsBottomSheet = button.itemsSheetPayload?.let { sheet ->
                    BottomSheetEntity(
                        title = sheet.title,
                        items = sheet.items.map {
                            // The item's action string is used twice: as the raw buttonTitle, and
                            // parsed into a deeplink. The inner it in the deeplink lambda shadows
                            // the sheet item itself.
                            BottomSheetItemEntity(
                                id = it.id,
                                selfTransferPayload = it.selfTransferPayload?.toSelfTransferPayloadEntity(),
                                selfTopupPayload = it.selfTopupPayload?.toSelfTopupPayloadEntity(),
                                title = it.title,
                                subtitle = it.description,
                                image = it.themedImage.toThemedImageUrlEntity(),
                                buttonTitle = it.action,
                                deeplink = it.action?.let { deeplinkParser.parse(it) }
                            )
                        }
                    )
                },
                selfTransferPayload = button.selfTransferPayload?.toSelfTransferPayloadEntity(),
                selfTopupPayload = button.selfTopupPayload?.toSelfTopupPayloadEntity(),
                moneyTransferPayload = button.requisitesPersonTransferPayload?.let {
                    // The person-requisites DTO becomes moneyTransferPayload. Each of its six
                    // validation fields is converted one-to-one by
                    // toRequisiteFieldValidatorEntity.
                    RequisitesPersonTransferPayloadEntity(
                        validation = RequisitesPersonTransferFieldsEntity(
                            paymentPurpose = it.validation.paymentPurpose.toRequisiteFieldValidatorEntity(),
                            accountNumber = it.validation.accountNumber.toRequisiteFieldValidatorEntity(),
                            middleName = it.validation.middleName.toRequisiteFieldValidatorEntity(),
                            firstName = it.validation.firstName.toRequisiteFieldValidatorEntity(),
                            lastName = it.validation.lastName.toRequisiteFieldValidatorEntity(),
                            bic = it.validation.bic.toRequisiteFieldValidatorEntity(),
                        )
                    )
                },
                organizationTransferPayload = button.requisitesLegalTransferPayload?.let {
                    // The legal-requisites DTO becomes organizationTransferPayload with five
                    // validated fields. The DTO's legalName is exposed here as beneficiaryName.
                    RequisitesLegalTransferPayloadEntity(
                        validation = RequisitesLegalTransferFieldsEntity(
                            paymentPurpose = it.validation.paymentPurpose.toRequisiteFieldValidatorEntity(),
                            accountNumber = it.validation.accountNumber.toRequisiteFieldValidatorEntity(),
                            inn = it.validation.inn.toRequisiteFieldValidatorEntity(),
                            bic = it.validation.bic.toRequisiteFieldValidatorEntity(),
                            beneficiaryName = it.validation.legalName.toRequisiteFieldValidatorEntity(),
                        )
                    )
                }
            )
        }
        // The buttons list is built before this call so that the prerequisite below can look up
        // its target among the mapped TransferButtonEntity values rather than the raw DTOs. The
        // DTO's agreementSheetDescription fills agreementSheetTitle.
        AccountPayload(
            id = agreement.id,
            title = agreement.title,
            subtitle = agreement.description,
            image = agreement.themedImage.toThemedImageUrlEntity(),
            agreementSheetTitle = agreement.agreementSheetDescription,
            buttons = buttons,
            prerequisite = agreement.prerequisite?.let dto@ { prerequisite ->
                // The prerequisite must point at one of this agreement's mapped buttons
                val targetButton = prerequisite.referenceToButton.let { reference ->
                    buttons.firstOrNull { it.id == reference.buttonRefId }
                } ?: run {
                    // The lookup takes the first button whose id equals buttonRefId. For example,
                    // a reference to "b3" on an agreement whose buttons are "b1" and "b2" finds
                    // nothing and lands here.
                    Logger.error("There is no circle button for this payload", data = prerequisite)
                    // return@dto exits only the labelled let, so the prerequisite becomes null
                    // while the AccountPayload and its buttons are still created.
                    return@dto null
                }
                // Both reference ids are copied as received. itemRefId is not checked against the
                // target button's bottom-sheet items.
                AgreementPrerequisiteEntity(
                    referenceButton = ReferenceToButtonEntity(
                        buttonRefId = prerequisite.referenceToButton.buttonRefId,
                        itemRefId = prerequisite.referenceToButton.itemRefId
                    ),
                    prerequisiteButtonSource = when {
                        // The branches are tried in a fixed order: self-transfer, then self-topup,
                        // then phone. If a DTO carries more than one payload, only the first match
                        // is used; for instance, a DTO with both self-transfer and phone payloads
                        // yields SelfTransferPrerequisite.
                        prerequisite.selfTransferPayload != null -> ButtonSource.SelfTransferPrerequisite(
                            payload = prerequisite.selfTransferPayload.let {
                                // For a self-transfer, the selected account is built from the
                                // payload's targetAgreementId.
                                getSelectedAccountEntity(
                                    agreementId = it.targetAgreementId,
                                    title = it.title,
                                    subtitle = it.description,
                                    imageEntity = it.themedImage.toThemedImageUrlEntity()
                                )
                            },
                            selectedItemId = prerequisite.referenceToButton.itemRefId,
                            targetButton = targetButton
                        )

                        prerequisite.selfTopupPayload != null -> ButtonSource.SelfTopupPrerequisite(
                            payload = prerequisite.selfTopupPayload.let {
                                // Unlike the self-transfer branch, a self-topup builds its
                                // selected account from sourceAgreementId.
                                getSelectedAccountEntity(
                                    agreementId = it.sourceAgreementId,
                                    title = it.title,
                                    subtitle = it.description,
                                    imageEntity = it.themedImage.toThemedImageUrlEntity()
                                )
                            },
                            selectedItemId = prerequisite.referenceToButton.itemRefId,
                            targetButton = targetButton
                        )

                        // The phone prerequisite has no selectedItemId. It always marks the phone
                        // input as PREDEFINED, because the number comes from the server payload.
                        prerequisite.phoneTransferPayload != null -> ButtonSource.PhoneTransferPrerequisite(
                            payload = prerequisite.phoneTransferPayload.let {
                                // The DTO fields are renamed on the way: receiverPhone becomes
                                // phone, title becomes recipientName, description becomes
                                // bankName, and the plain image (not themedImage) becomes
                                // bankLogo.
                                ButtonSource.PhoneTransferPrerequisite.PhoneTransferPayload(
                                    bankId = it.bankId,
                                    phone = it.receiverPhone,
                                    recipientName = it.title,
                                    checkRequestId = it.checkRequestId,
                                    bankLogo = it.image.toThemedImageUrlEntity(),
                                    bankName = it.description
                                )
                            },
                            targetButton = targetButton,
                            phoneInputSource = PhoneInputSource.PREDEFINED
                        )

                        else -> {
                            // This branch is reached only when a matching button was found but
                            // none of the three payload fields is set.
                            Logger.error("There is no payload in AgreementPrerequisitesDto", data = prerequisite)
                            // As with a missing button, only this agreement's prerequisite is
                            // dropped; the rest of the page is still mapped.
                            return@dto null
                        }
                    }
                )
            }
        )
    },
    defaultMoneyValue = dto.defaultMoneyValue,
    agreementsBottomSheetTitle = dto.agreementsBottomSheetTitle,
    title = dto.title
)
