/*
 * Fetches web contact-collection data for the given params. The params are mapped to URL params
 * and passed to the repository, and the response's contacts, token and status are copied into a
 * PlusPayWebCollectContactsResult. A failure, including a timeout, is logged under the CONTACTS
 * tag and then thrown after conversion by CallPermissionUtils.toPlusPayException. Any other
 * cancellation propagates unlogged.
 */
package com.yandex.plus.pay.internal.feature.contacts

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsParams
import com.yandex.plus.pay.internal.model.PlusPayWebCollectContactsResult
import hv0.CollectContactsMapper
import com.yandex.xplat.payment.sdk.CallPermissionUtils
import kotlinx.coroutines.TimeoutCancellationException
import com.yandex.plus.core.analytics.logging.Logger
import sm0.CollectContactsRepository
import java.util.concurrent.CancellationException

internal class CollectContactsInteractorImpl(
    private val collectContactsRepository: CollectContactsRepository,
    private val logger: Logger,
) : CollectContactsInteractor {

    private val mapper = CollectContactsMapper()

    @Throws(PlusPayException::class)
    override suspend fun getWebCollectContacts(
        params: PlusPayWebCollectContactsParams
    ): PlusPayWebCollectContactsResult {
        val result = try {
            // Mapping happens inside the try, so a mapper error is logged and converted the same
            // way as a repository error.
            val urlParams = mapper.toWebUrlParams(params)
            Result.success(collectContactsRepository.getWebCollectContacts(urlParams))
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        // This block never returns normally: it logs and then always throws.
        val responseModel = result.getOrElse { exception ->
            logger.error(PayCoreLogTag.CONTACTS, throwable = exception)
            throw CallPermissionUtils.toPlusPayException(exception)
        }
        return PlusPayWebCollectContactsResult(
            contacts = responseModel.contacts,
            token = responseModel.token,
            status = responseModel.status,
        )
    }
}
