/*
 * Fetches a family-invite web URL from the repository and translates the core result type into the
 * pay-layer PlusPayWebFamilyInviteResult. Repository failures are logged under the FAMILY tag and
 * rethrown as pay exceptions. Genuine coroutine cancellation is the exception to this: it passes
 * through untouched so structured cancellation keeps working. Cancelled results keep their reason
 * through a one-to-one enum mapping, and successes carry url and callbackUrl across.
 */
package com.yandex.plus.pay.internal.feature.family

import com.yandex.plus.core.data.family.InviteToFamilyWebUrlResult
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import hv0.CardStateInteractorImpl
import com.yandex.bank.core.presentation.asPlusPayException
import com.yandex.plus.core.analytics.logging.Logger
import sm0.WebInviteToFamilyRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal class FamilyInviteInteractorImpl(
    private val webInviteToFamilyRepository: WebInviteToFamilyRepository,
    private val logger: Logger,
) : FamilyInviteInteractor {

    private val familyInviteHelper = CardStateInteractorImpl()

    @Throws(PlusPayException::class)
    override suspend fun getFamilyInviteWebUrl(): PlusPayWebFamilyInviteResult {
        val webInviteResult = try {
            webInviteToFamilyRepository.inviteToFamilyWebUrl()
        } catch (e: TimeoutCancellationException) {
            logger.error(tag = PayCoreLogTag.FAMILY, throwable = e)
            throw e.asPlusPayException()
        } catch (e: CancellationException) {
            // Other cancellations are rethrown unchanged and without logging, so the caller's
            // cancellation propagates normally.
            throw e
        } catch (e: Throwable) {
            logger.error(tag = PayCoreLogTag.FAMILY, throwable = e)
            throw e.asPlusPayException()
        }

        // Map the core invite result onto the pay model
        return when (webInviteResult) {
            is InviteToFamilyWebUrlResult.Cancelled -> {
                // This when has no else branch, so a new core reason fails compilation here until
                // it is mapped.
                val reason = when (webInviteResult.reason) {
                    InviteToFamilyWebUrlResult.Cancelled.Reason.MAX_FAMILY_MEMBERS ->
                        PlusPayWebFamilyInviteResult.Cancelled.Reason.MAX_FAMILY_MEMBERS
                    InviteToFamilyWebUrlResult.Cancelled.Reason.USER_HAS_NO_FAMILY ->
                        PlusPayWebFamilyInviteResult.Cancelled.Reason.USER_HAS_NO_FAMILY
                    InviteToFamilyWebUrlResult.Cancelled.Reason.USER_IS_A_FAMILY_CHILD ->
                        PlusPayWebFamilyInviteResult.Cancelled.Reason.USER_IS_A_FAMILY_CHILD
                    InviteToFamilyWebUrlResult.Cancelled.Reason.USER_REGION_IS_NOT_SUPPORTED ->
                        PlusPayWebFamilyInviteResult.Cancelled.Reason.USER_REGION_IS_NOT_SUPPORTED
                    InviteToFamilyWebUrlResult.Cancelled.Reason.UNKNOWN_REASON ->
                        PlusPayWebFamilyInviteResult.Cancelled.Reason.UNKNOWN_REASON
                }
                PlusPayWebFamilyInviteResult.Cancelled(reason)
            }
            is InviteToFamilyWebUrlResult.Success ->
                PlusPayWebFamilyInviteResult.Success(webInviteResult.url, webInviteResult.callbackUrl)
        }
    }
}
