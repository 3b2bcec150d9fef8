/*
 * Wraps the savings network API in suspend calls that return Kotlin Result values, building
 * request objects from the arguments and mapping response DTOs to domain types. Each method runs
 * its API call inside safeCall and then unwraps the outcome. A failure passes through unchanged as
 * Result.failure, while a success is mapped through mapWithStatus, mapCatching or an error-field
 * check. Opening an account takes two steps: openSavingsAccount yields a requestId, and
 * requestOpeningStatus takes that requestId to report the outcome and an agreementId. The account
 * info, settings and close calls take that agreementId as input.
 */
package com.yandex.bank.feature.savings.internal.data

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.utils.dto.mapWithStatus
import com.yandex.bank.core.utils.ext.safeCall
import com.yandex.bank.feature.savings.internal.entities.SavingsAccountCreationStatusEntity
import com.yandex.bank.feature.savings.internal.entities.toDomain
import com.yandex.bank.feature.savings.internal.network.SavingsApi
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountClosingRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountGoalDto
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountInfoRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpenRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpeningStatusRequest
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountOpeningStatusResponse
import com.yandex.bank.feature.savings.internal.network.dto.SavingsAccountSettingsRequest
import com.yandex.bank.feature.savings.internal.network.dto.toEntity

import storage.CommonStorage

import savings.AccountInfo
import savings.CloseResult
import savings.DashboardData
import savings.GoalRequest
import savings.OpenSavingsAccountResult

import errors.toError

/**
 * Keeps no mutable state of its own; storage is public, but none of these methods read it.
 */
internal class SavingsRepository(
    private val api: SavingsApi,
    val storage: CommonStorage,
) {

    suspend fun getDashboardData(): Result<DashboardData> =
        safeCall { api.getDashboardData() }.mapCatching { it.toDomain() }

    /**
     * The idempotency token travels as a separate API argument, not inside the request body. Only
     * the response's requestId is kept, and it is the value to pass to requestOpeningStatus.
     */
    suspend fun openSavingsAccount(
        tariffId: String,
        idempotencyToken: String,
    ): Result<OpenSavingsAccountResult> = safeCall { api.openSavingsAccount(idempotencyToken, SavingsAccountOpenRequest(tariffId)) }
        .fold(
            onSuccess = { result -> result.mapWithStatus { OpenSavingsAccountResult(it.requestId) } },
            onFailure = { Result.failure(it) },
        )

    suspend fun requestOpeningStatus(
        requestId: String,
    ): Result<SavingsAccountCreationStatusEntity> = safeCall { api.requestOpeningStatus(SavingsAccountOpeningStatusRequest(requestId)) }
        .fold(
            onSuccess = { result ->
                result.mapWithStatus { response ->
                    SavingsAccountCreationStatusEntity(
                        requestId = response.requestId,
                        status = when (response.requestStatus) {
                            // The when has no else branch, so it stays exhaustive over the
                            // response statuses. A new response status would fail to compile here
                            // until it is mapped. IN_PROGRESS becomes PROCESSING and FAILED
                            // becomes FAIL.
                            SavingsAccountOpeningStatusResponse.Status.SUCCESS -> SavingsAccountCreationStatusEntity.Status.SUCCESS
                            SavingsAccountOpeningStatusResponse.Status.IN_PROGRESS -> SavingsAccountCreationStatusEntity.Status.PROCESSING
                            SavingsAccountOpeningStatusResponse.Status.FAILED -> SavingsAccountCreationStatusEntity.Status.FAIL
                        },
                        statusTitle = response.statusTitle,
                        statusText = response.statusDescription,
                        supportUrl = response.supportUrl,
                        agreementId = response.agreementId,
                    )
                }
            },
            onFailure = { Result.failure(it) },
        )

    suspend fun getAccountInfo(agreementId: String): Result<AccountInfo> = safeCall {
        api.getAccountInfo(SavingsAccountInfoRequest(agreementId = agreementId))
    }.fold(
        onSuccess = { result -> result.mapWithStatus { it.toEntity() } },
        onFailure = { Result.failure(it) },
    )

    /**
     * Every setting parameter is nullable and defaults to null, so a caller passes only the fields
     * it wants. Unset fields go into the request as null.
     */
    suspend fun setSettings(
        agreementId: String,
        idempotencyToken: String?,
        frozen: Boolean? = null,
        goal: GoalRequest? = null,
        deleteGoal: Boolean? = null,
        accountName: String? = null,
        colorThemeId: String? = null,
    ): Result<Unit> = safeCall {
        api.setSettings(
            request = SavingsAccountSettingsRequest(
                agreementId = agreementId,
                name = accountName,
                colorPalette = colorThemeId,
                goal = goal?.let {
                    // The goal's target is copied field by field into the network Money type. A
                    // goal without a target sends target as null, and the title goes through
                    // unchanged.
                    SavingsAccountGoalDto(
                        target = it.target?.let { money ->
                            Money(
                                amount = money.amount,
                                currency = money.currency,
                            )
                        },
                        title = it.title,
                    )
                },
                deleteGoal = deleteGoal,
                frozen = frozen,
            ),
            idempotencyToken = idempotencyToken,
        )
    }.fold(
        onSuccess = { response ->
            response.error?.let {
                // Unlike the other calls, success is judged by the response's error field rather
                // than by mapWithStatus. A non-null error's message goes to toError, whose result
                // is returned; otherwise the result is Result.success(Unit).
                toError(it.message)
            } ?: Result.success(Unit)
        },
        onFailure = { Result.failure(it) },
    )

    /**
     * Returns only the requestId of the closing response, wrapped in CloseResult.
     */
    suspend fun closeAccount(
        agreementId: String,
        idempotencyToken: String?,
    ): Result<CloseResult> = safeCall {
        api.closeAccount(idempotencyToken, SavingsAccountClosingRequest(agreementId = agreementId))
    }
        .fold(
            onSuccess = { result ->
                result.mapWithStatus { response ->
                    CloseResult(requestId = response.requestId)
                }
            },
            onFailure = { Result.failure(it) },
        )

}
