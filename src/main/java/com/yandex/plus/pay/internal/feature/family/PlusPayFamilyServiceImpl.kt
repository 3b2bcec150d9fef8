/*
 * Exposes the family invite to callers and lets PlusPayException from the interactor pass
 * unchanged. Any other failure, including a timeout, is logged and wrapped in
 * PlusPayUnexpectedException, while non-timeout cancellation is rethrown.
 */
package com.yandex.plus.pay.internal.feature.family

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal class PlusPayFamilyServiceImpl(
    private val familyInviteInteractor: FamilyInviteInteractor,
    private val logger: Logger,
) : PlusPayFamilyService {

    override suspend fun getWebFamilyInvite(): PlusPayWebFamilyInviteResult {
        // The try returns directly on success, so the catch branches only yield the throwable that
        // is classified below.
        val error: Throwable = try {
            return familyInviteInteractor.getFamilyInviteWebUrl()
        } catch (e: TimeoutCancellationException) {
            e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            e
        }

        // Pay exceptions are already reported; anything else is logged and wrapped
        if (error is PlusPayException) {
            throw error
        }
        logger.error(LogTag.Common.DEFAULT, "Unexpected error", error)
        throw PlusPayUnexpectedException(error)
    }
}
