/*
 * Wraps the collect-contacts interactor for callers of ContactsApi. A PlusPayException raised
 * below passes through untouched. Any other failure, timeouts included, is logged under the
 * general tag and wrapped in PlusPayUnexpectedException. Ordinary cancellation is rethrown
 * unchanged.
 */
package com.yandex.plus.pay.internal.feature.contacts

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsParams
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import kotlinx.coroutines.TimeoutCancellationException
import com.yandex.plus.core.analytics.logging.LogTag
import com.yandex.plus.core.analytics.logging.Logger
import java.util.concurrent.CancellationException

internal class PlusPayCollectContactsServiceImpl(
    private val collectContactsInteractor: CollectContactsInteractor,
    private val logger: Logger,
) : ContactsApi {

    override suspend fun getWebCollectContacts(params: PlusPayWebCollectContactsParams): PlusPayWebCollectContactsResult {
        val result = try {
            Result.success(collectContactsInteractor.getWebCollectContacts(params))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        return result.getOrElse { exception ->
            if (exception is PlusPayException) {
                throw exception
            }

            logger.error(LogTag.General, "Unexpected error", exception)

            throw PlusPayUnexpectedException(exception)
        }
    }
}
