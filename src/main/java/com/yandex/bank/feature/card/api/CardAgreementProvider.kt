/*
 * Declares suspending lookups of card agreements and their text, each reporting failure through
 * Result.
 */
package com.yandex.bank.feature.card.api

import agreements.Agreement

interface CardAgreementProvider {

    suspend fun getDefaultAgreement(): Result<Agreement>

    suspend fun getAgreement(applicationId: String): Result<Agreement>

    suspend fun getAgreementText(applicationId: String): Result<String>

    /**
     * A non-null id comes back unchanged; only a null id triggers the default-agreement lookup,
     * whose failure passes through map.
     */
    suspend fun getExistedOrDefault(applicationId: String?): Result<String> {
        return if (applicationId != null) {
            Result.success(applicationId)
        } else {
            getDefaultAgreement().map { it.text }
        }
    }
}
