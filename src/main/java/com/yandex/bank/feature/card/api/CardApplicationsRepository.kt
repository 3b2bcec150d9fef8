/*
 * Declares the card application lifecycle: create an application with an idempotency token,
 * observe it as a Flow, look up a pending id, and issue the card.
 */
package com.yandex.bank.feature.card.api

import kotlinx.coroutines.flow.Flow

import applications.CardApplication

interface CardApplicationsRepository {

    /**
     * Issuing reports its outcome as this enum rather than as a Result.
     */
    enum class CardIssueResult {
        SUCCESS,
        FAIL
    }

    fun observeApplication(applicationId: String): Flow<CardApplication>

    suspend fun createApplication(idempotencyToken: String): Result<CreateApplicationResponse>

    suspend fun issueCard(applicationId: String): CardIssueResult

    suspend fun getPendingApplicationId(): String?

    suspend fun getApplicationDetails(applicationId: String)

    data class CreateApplicationResponse(
        val applicationId: String,
        val agreement: String
    )
}
