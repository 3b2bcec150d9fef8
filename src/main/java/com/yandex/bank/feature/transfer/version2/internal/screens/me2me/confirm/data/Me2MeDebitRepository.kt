/*
 * Loads the details of a me2me debit transfer from the transfer API by transfer id and turns the
 * response into domain entities for the confirmation screen. getMe2MeData sends one request and
 * lets `runRequest` wrap the call. A failed API result is passed on as a failure with the same
 * throwable. On success, `mapDataWithStatus` maps the payload into a `Me2MeDebitSuccessEntity`.
 * The private `toMe2MeResultPage` builds both result pages through the same header and bank
 * converters.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.data

import com.yandex.bank.core.common.data.network.dto.toThemedImageUrlEntity
import com.yandex.bank.core.transfer.utils.domain.entities.toBankEntity
import com.yandex.bank.core.transfer.utils.domain.entities.toEntity
import com.yandex.bank.core.utils.dto.mapDataWithStatus
import com.yandex.bank.core.utils.ext.runRequest
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitResultPageDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.TransferInfoMe2MeRequest
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.AgreementWithWidgetEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeDebitInfoEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeDebitSuccessEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.Me2MeResultPageEntity
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.confirm.domain.ReceiverInfoEntity
import agreementimage.toAgreementImageEntity
import pageheader.toPageHeaderEntity
import results.BanksResult
import ru.yandex.mobile.gasstations.R

/**
 * Holds no state beyond the API, so every call builds its own request and result.
 */
internal class Me2MeDebitRepository(
    private val api: Transfer2Api,
) {

    suspend fun getMe2MeData(
        transferId: String
    ): Result<BanksResult<Me2MeDebitSuccessEntity>> {
        val request = TransferInfoMe2MeRequest(transferId)
        return runRequest {
            // `fold` splits the API result. The success branch hands the payload DTO to
            // `mapDataWithStatus`, and the failure branch rewraps the original throwable without
            // changing it.
            api.getMe2MeDebitTransferInfo(request).fold(
                onSuccess = { response ->
                    response.mapDataWithStatus { dto ->
                        val debitInfo = Me2MeDebitInfoEntity(
                            title = Text.constant(dto.debitInfo.title),
                            description = Text.constant(dto.debitInfo.description),
                            receiver = ReceiverInfoEntity(
                                phone = dto.debitInfo.receiverInfo.phone,
                                receiverName = dto.debitInfo.receiverInfo.name
                            ),
                            bank = dto.debitInfo.bankInfo.toBankEntity(),
                        )
                        // Uses the server-sent sheet title when it is present. A null title falls
                        // back to the localized transfer-methods selection string.
                        val transferMethodsSheetTitle = dto.agreementsSheetTitle?.let {
                            Text.Constant(it)
                        } ?: Text.Resource(R.string.bank_sdk_transfer_transfer_methods_selection_title)
                        // Maps the agreements one to one and keeps their order, so an empty list
                        // gives no agreements. Icon and widget stay null when the DTO has no image
                        // or widget. `tooltipActionImage` is always converted with a null
                        // argument.
                        val agreements = dto.agreements.map {
                            AgreementWithWidgetEntity(
                                id = it.agreementId,
                                title = it.title,
                                description = it.description,
                                icon = it.image?.toAgreementImageEntity(),
                                tooltip = it.tooltip,
                                tooltipAction = it.tooltipAction,
                                tooltipActionText = it.tooltipActionText,
                                tooltipActionImage = it.tooltipActionImage.toThemedImageUrlEntity(null),
                                widget = it.widget?.toEntity()
                            )
                        }
                        // Null when the response has no transfer widget.
                        val transferWidget = dto.transferWidget?.toEntity()
                        // The result loader page becomes `confirmResultPage` in the entity below.
                        val successPage = dto.resultLoaderPage.toMe2MeResultPage()
                        val undefinedResultPage = dto.undefinedResultPage.toMe2MeResultPage()
                        val header = dto.header.toPageHeaderEntity()
                        // `debitInfo` is passed by position, so it must stay the constructor's
                        // first parameter.
                        Me2MeDebitSuccessEntity(
                            debitInfo,
                            transferMethodsSheetTitle = transferMethodsSheetTitle,
                            agreements = agreements,
                            transferWidget = transferWidget,
                            confirmResultPage = successPage,
                            undefinedResultPage = undefinedResultPage,
                            header = header
                        )
                    }
                },
                onFailure = { Result.failure(it) }
            )
        }
    }

    /**
     * Converts the header and bank info and copies the title and description unchanged.
     */
    private fun Me2MeDebitResultPageDto.toMe2MeResultPage(): Me2MeResultPageEntity {
        return Me2MeResultPageEntity(
            header = this.header.toPageHeaderEntity(),
            bankInfo = this.bankInfo.toBankEntity(),
            title = this.title,
            description = this.description,
        )
    }

}
