/*
 * Wraps the me2me debit endpoints of Transfer2Api in suspend calls. Each call builds a request
 * DTO, runs the API call inside safeRequest, and folds the outcome into a Result. A failed request
 * is passed on as Result.failure without change. On success, the two confirm calls, which also
 * forward idempotency, operation and verification tokens, go through toTwoFactorOutcome, while the
 * delete and result calls go through the status-aware mappers into BanksResult. The repository
 * keeps no state besides the api.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.data

import com.yandex.bank.core.common.data.network.dto.HmacDto
import com.yandex.bank.core.common.data.network.dto.Themes
import com.yandex.bank.core.utils.dto.mapDataWithStatus
import com.yandex.bank.core.utils.dto.mapDataWithStatusResult
import com.yandex.bank.core.utils.dto.toTwoFactorOutcome
import com.yandex.bank.core.utils.ext.safeRequest
import com.yandex.bank.core.utils.outcome.Outcome
import com.yandex.bank.feature.transfer.version2.internal.network.Transfer2Api
import com.yandex.bank.feature.transfer.version2.internal.network.dto.TransferStatusDto
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitAutoPullRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitConfirmRequest
import com.yandex.bank.feature.transfer.version2.internal.network.dto.me2me.Me2MeDebitGetResultRequest
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain.Me2MeDebitResultEntity
import results.BanksResult
import transfers.TransferId
import widgetmappers.toTheme

internal class Me2meDebitResultRepository(
    private val api: Transfer2Api
) {
    /**
     * The response goes through toTwoFactorOutcome, so this returns an Outcome, unlike
     * autoPullDelete. The three nullable tokens are passed to the API unchanged, and null is
     * passed as null.
     */
    suspend fun autoPullConfirm(
        bankId: String,
        idempotencyToken: String?,
        operationId: String?,
        verificationToken: String?
    ): Result<Outcome<String>> = safeRequest {
        val request = Me2MeDebitAutoPullRequest(
            bankId = bankId
        )
        api.me2MeDebitAutoPullPermissionConfirm(
            idempotencyToken,
            operationId,
            verificationToken,
            request
        )
    }.fold(
        onSuccess = {
            Result.success(it.toTwoFactorOutcome { status -> status.description })
        },
        onFailure = { Result.failure(it) }
    )

    /**
     * Takes only the bank id and sends no two-factor tokens. mapDataWithStatus turns the response
     * into a BanksResult whose payload is the status description.
     */
    suspend fun autoPullDelete(
        bankId: String
    ): Result<BanksResult<String>> = safeRequest {
        val request = Me2MeDebitAutoPullRequest(
            bankId = bankId
        )
        api.me2MeDebitAutoPullPermissionDelete(request)
    }.fold(
        onSuccess = {
            it.mapDataWithStatus { status -> status.description }
        },
        onFailure = { Result.failure(it) }
    )

    /**
     * Fetches the state of a debit transfer by its id and converts the DTO into
     * Me2MeDebitResultEntity. The conversion can fail even when the request succeeds, so
     * mapDataWithStatusResult is used.
     */
    suspend fun getMe2MeDebitResult(
        transferId: String
    ): Result<BanksResult<Me2MeDebitResultEntity>> {
        return safeRequest {
            val request = Me2MeDebitGetResultRequest(transferId = transferId)
            api.me2MeDebitGetResult(request)
        }.fold(
            onSuccess = {
                it.mapDataWithStatusResult { data ->
                    val status = when (data.status) {
                        TransferStatusDto.PROCESSING -> Me2MeDebitResultEntity.Status.PROCESSING
                        TransferStatusDto.FAILED -> Me2MeDebitResultEntity.Status.FAILED
                        TransferStatusDto.SUCCESS -> Me2MeDebitResultEntity.Status.SUCCESS
                        // The labelled return leaves only the mapping lambda, not
                        // getMe2MeDebitResult. It hands back a failure that carries the whole DTO
                        // text instead of an entity, so no entity is built for an UNKNOWN status.
                        TransferStatusDto.UNKNOWN -> return@mapDataWithStatusResult Result.failure(
                            Exception("[Me2m2 debit] Unknown status : $data")
                        )
                    }
                    Result.success(
                        Me2MeDebitResultEntity(
                            status = status,
                            title = data.title,
                            description = data.description,
                            widget = data.widget?.let { widget ->
                                Me2MeDebitResultEntity.Widget(
                                    title = widget.title,
                                    description = widget.description,
                                    themes = Themes(
                                        light = widget.themes.light?.toTheme(),
                                        dark = widget.themes.dark?.toTheme()
                                    )
                                )
                            }
                        )
                    )
                }
            },
            onFailure = { Result.failure(it) }
        )
    }

    /**
     * Confirms a debit using the permission request id and agreement id. The raw hmac string is
     * wrapped in HmacDto, and the three nullable tokens are forwarded as given. On success, the
     * transferId field of the response is wrapped in TransferId inside the two-factor Outcome.
     */
    suspend fun getMe2MeDebitTransferId(
        permissionRequestId: String,
        agreementId: String,
        idempotencyToken: String?,
        operationId: String?,
        verificationToken: String?,
        hmac: String
    ): Result<Outcome<TransferId>> {
        return safeRequest {
            // The HMAC version is fixed, so every confirm request sends Version.ONE whatever the
            // hmac string holds.
            val request = Me2MeDebitConfirmRequest(
                permissionRequestId = permissionRequestId,
                agreementId = agreementId,
                hmac = HmacDto(hmac, HmacDto.Version.ONE)
            )
            api.me2MeDebitConfirm(
                idempotencyToken,
                operationId,
                verificationToken,
                request
            )
        }.fold(
            onSuccess = {
                Result.success(it.toTwoFactorOutcome { transferId -> TransferId(transferId.transferId) })
            },
            onFailure = { Result.failure(it) }
        )
    }
}
