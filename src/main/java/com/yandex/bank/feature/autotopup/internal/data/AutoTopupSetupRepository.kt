/*
 * Each call goes through apiCall to AutoTopupApi and maps the response into domain results. The
 * settings become a setup entity, and the field check becomes per-field errors. Saving becomes
 * success, a required second factor or a denial, and a request status becomes done, pending or
 * failure. Create, update and the token-wrapped save all end in one private save, which sends the
 * idempotency, operation and verification tokens along. Both request entities flatten into the
 * same fields DTO, so checking and saving send the server one shape.
 */
package com.yandex.bank.feature.autotopup.internal.data

import com.yandex.bank.core.common.domain.entities.toPaymentMethods
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupApi
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupFieldsDto
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupRequestStatusRequest
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupSaveRequest
import com.yandex.bank.feature.autotopup.internal.network.AutoTopupSettingsRequest
import com.yandex.bank.feature.autotopup.internal.network.dto.AutoTopupTypeRequestDto
import com.yandex.bank.sdk.network.apiCall
import com.yandex.bank.sdk.screens.replenish.data.network.PaymentMethodsResponse
import entities.AutoTopupRequestResult
import entities.AutoTopupValidationResult
import java.math.BigDecimal
import requests.AutoTopupRequestEntity
import requests.SaveRequestEntity
import requests.ValidationRequestEntity
import results.BanksResult
import results.SaveResult

/** The account's auto top-up on the server: its settings, the check of its fields, and saving it. */
internal class AutoTopupSetupRepository(private val api: AutoTopupApi) {

    /**
     * The mapping only ever yields BanksResult.Success; a failed apiCall stays a failed Result,
     * because Result.map passes failures through.
     */
    suspend fun getAutoTopupData(
        requestType: AutoTopupTypeRequestDto?,
        agreementId: String?,
        autoTopupId: String?,
        minimumAmount: BigDecimal?,
        threshold: BigDecimal?,
    ): Result<BanksResult<AutoTopupSetupEntity>> =
        apiCall { api.getSettings(AutoTopupSettingsRequest(agreementId, autoTopupId, requestType, minimumAmount, threshold)) }
            .map { dto ->
                val methods = PaymentMethodsResponse(dto.paymentMethods).toPaymentMethods(true)
                // The selected method is the server's choice when it is in the list, otherwise the
                // first method; it is null only when the list is empty.
                BanksResult.Success(
                    AutoTopupSetupEntity(
                        agreementId = dto.agreementId,
                        autoTopupId = dto.autoTopupId,
                        paymentMethods = methods,
                        selectedPaymentMethod = methods.methods.firstOrNull { it.id == dto.selectedPaymentMethodId }
                            ?: methods.methods.firstOrNull(),
                        screenTitle = dto.title,
                        saveButtonText = dto.saveButtonText,
                        typeSettings = dto.typeSettings.map { setting ->
                            AutoTopupSetupEntity.TypeSetting(setting.selected, setting.type, setting.title, setting.moneyFields?.map {
                                // A field without an amount starts at zero in RUB, so every input
                                // has a number and a currency.
                                AutoTopupSetupEntity.AmountInput(
                                    it.type, it.field.title, it.field.hint, it.field.amount?.amount ?: BigDecimal.ZERO,
                                    it.field.amount?.currency ?: "RUB",
                                )
                            })
                        },
                        bindingPaymentData = null,
                        autoFundData = null,
                    )
                )
            }

    /**
     * The server returns a validation id and a list of errors, each tied to the amount or the
     * threshold field.
     */
    suspend fun validateAutoTopup(info: ValidationRequestEntity): Result<BanksResult<AutoTopupValidationResult>> =
        apiCall { api.validate(info.toDto()) }.map { dto ->
            BanksResult.Success(AutoTopupValidationResult(dto.validationId, dto.errors.map { AutoTopupValidationResult.Field(it.field, it.message) }))
        }

    /**
     * For a new auto top-up, the entity's agreement is replaced by [agreementId], no auto top-up
     * id is sent, and auto_fund stays null.
     */
    suspend fun createAutoTopup(
        agreementId: String,
        infoEntity: SaveRequestEntity,
        idempotencyToken: String,
        operationId: String?,
        verificationToken: String?,
    ) = save(AutoTopupSaveRequest(null, infoEntity.copy(agreementId = agreementId).toDto(), null), idempotencyToken, operationId, verificationToken)

    /**
     * Updates [autoTopupId] with the entity's fields as they are, its agreement included, and
     * leaves auto_fund null.
     */
    suspend fun updateAutoTopup(
        autoTopupId: String,
        infoEntity: SaveRequestEntity,
        idempotencyToken: String,
        operationId: String?,
        verificationToken: String?,
    ) = save(AutoTopupSaveRequest(autoTopupId, infoEntity.toDto(), null), idempotencyToken, operationId, verificationToken)

    /** Creates or updates in one call, with when it pays ([autoFundEnabled]) and a token of its own. */
    suspend fun saveAutoTopupWithToken(
        verificationToken: String?,
        operationId: String?,
        autoTopupId: String?,
        infoEntity: SaveRequestEntity,
        autoFundEnabled: Boolean?,
        idempotencyTokenProvider: IdempotencyTokenProvider,
    ) = idempotencyTokenProvider.withIdempotencyTokenFor(infoEntity) { token ->
        save(AutoTopupSaveRequest(autoTopupId, infoEntity.toDto(), autoFundEnabled), token, operationId, verificationToken)
    }

    /**
     * Asks about the request once; nothing here repeats the call.
     */
    suspend fun getAutoTopupRequestStatus(request: AutoTopupRequestEntity): Result<BanksResult<AutoTopupRequestResult>> =
        apiCall { api.getRequestStatus(AutoTopupRequestStatusRequest(request.requestId)) }.map {
            // SUCCESS and PENDING map to results; any other status becomes a Failure with the
            // server's message or, when there is none, the status string.
            when (it.status) {
                "SUCCESS" -> BanksResult.Success(AutoTopupRequestResult.Success)
                "PENDING" -> BanksResult.Success(AutoTopupRequestResult.Pending(null))
                else -> BanksResult.Failure(it.message ?: it.status, null)
            }
        }

    /**
     * All three save paths end here, with the idempotency token always set and the other two
     * tokens possibly null.
     */
    private suspend fun save(
        request: AutoTopupSaveRequest,
        idempotencyToken: String,
        operationId: String?,
        verificationToken: String?,
    ): Result<SaveResult<AutoTopupRequestEntity>> =
        apiCall { api.save(request, idempotencyToken, operationId, verificationToken) }.map {
            // SUCCESS must carry both ids and SECOND_FACTOR_REQUIRED must carry a token. Otherwise
            // checkNotNull throws inside map, and Result.map rethrows it instead of returning a
            // failure. Any other status is Denied, possibly with a null message.
            when (it.status) {
                "SUCCESS" -> SaveResult.Success(AutoTopupRequestEntity(checkNotNull(it.requestId), checkNotNull(it.autoTopupId)))
                "SECOND_FACTOR_REQUIRED" -> SaveResult.SecondFactorRequired(checkNotNull(it.token))
                else -> SaveResult.Denied(it.message)
            }
        }

    /**
     * Only the payment method's id is sent, not the method itself.
     */
    private fun ValidationRequestEntity.toDto() = AutoTopupFieldsDto(agreementId, type, amount, threshold, paymentMethod?.id)

    /**
     * Same shape as the validation DTO, so the fields that are checked and the fields that are
     * saved match.
     */
    private fun SaveRequestEntity.toDto() = AutoTopupFieldsDto(agreementId, type, amount, threshold, paymentMethod?.id)
}
