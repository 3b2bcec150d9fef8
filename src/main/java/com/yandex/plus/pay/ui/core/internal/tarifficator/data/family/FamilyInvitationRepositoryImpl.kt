/*
 * Fetches the web family invite within one second, logs and reports the outcome to analytics, and
 * keeps the last successful result for synchronous reads. getCachedResult returns null until an
 * updateFamilyInvitation call has produced a Success.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.data.family

import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag
import analytics.PlusPayUiState
import familyinvitation.FamilyInvitationRepository
import com.yandex.plus.pay.internal.PlusPayInternal
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import com.yandex.plus.core.analytics.logging.Logger

internal class FamilyInvitationRepositoryImpl(
    private val plusPayInternal: PlusPayInternal,
    private val familyInvitationAnalytics: PlusPayUiState,
    private val logger: Logger,
) : FamilyInvitationRepository {

    /**
     * Written by updateFamilyInvitation and read by getCachedResult, possibly from different
     * threads; volatile makes each new write visible to readers.
     */
    @Volatile
    private var cachedResult: PlusPayWebFamilyInviteResult.Success? = null

    override suspend fun updateFamilyInvitation() {
        logger.log(PayUILogTag.TARIFFICATOR, "FamilyInvitation.Loading.Start")

        // A timeout counts as a failure; any other cancellation is rethrown.
        val webFamilyInvite: Result<PlusPayWebFamilyInviteResult> = try {
            Result.success(
                withTimeout(1000L) {
                    plusPayInternal.webFamilyInviteApi().fetchFamilyInvite()
                }
            )
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

        webFamilyInvite.onSuccess {
            logger.log(PayUILogTag.TARIFFICATOR, "FamilyInvitation.Loading.Success: result=$it")
        }
        webFamilyInvite.onFailure {
            // Failed fetches are reported with the exception message; a Cancelled result is a
            // successful fetch and is reported separately below.
            familyInvitationAnalytics.reportReason(it.message.orEmpty())
            logger.error(PayUILogTag.TARIFFICATOR, "FamilyInvitation.Loading.Error", it)
        }

        // getOrNull gives null for a failure, which falls to else. Only Success replaces the
        // cache, so a failure or cancellation keeps the previous success.
        when (val result = webFamilyInvite.getOrNull()) {
            is PlusPayWebFamilyInviteResult.Success -> cachedResult = result
            is PlusPayWebFamilyInviteResult.Cancelled -> {
                familyInvitationAnalytics.reportReason(result.reason.description)
                logger.log(PayUILogTag.TARIFFICATOR, "FamilyInvitation.Cancelled: ${result.reason.description}")
            }
            else -> Unit
        }
    }

    override fun getCachedResult(): PlusPayWebFamilyInviteResult.Success? {
        return cachedResult
    }
}
