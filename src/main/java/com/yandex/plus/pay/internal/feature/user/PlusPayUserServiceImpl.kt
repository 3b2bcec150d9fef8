/*
 * Returns the user's avatar info from UserInfoInteractor and normalizes its failures.
 * PlusPayException and ordinary cancellation pass through unchanged, while anything else, timeouts
 * included, is logged and rethrown wrapped in PlusPayUnexpectedException.
 */
package com.yandex.plus.pay.internal.feature.user

import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayUnexpectedException
import com.yandex.plus.pay.internal.model.PlusPayUserAvatarInfo
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.analytics.logging.LogTag
import userdomain.PlusPayUserService
import userdomain.UserInfoInteractor

internal class PlusPayUserServiceImpl(
    private val userInfoInteractor: UserInfoInteractor,
    private val logger: Logger,
) : PlusPayUserService {
    override suspend fun getUserAvatarInfo(): PlusPayUserAvatarInfo {
        try {
            return userInfoInteractor.getUserAvatarInfo()
        } catch (error: Throwable) {
            // TimeoutCancellationException is a CancellationException, so its empty branch, placed
            // first, keeps it from being rethrown as is and sends it to the logging and wrapping
            // below.
            when (error) {
                is TimeoutCancellationException -> {}
                is CancellationException -> throw error
                is PlusPayException -> throw error
            }
            logger.error(LogTag.Pay.USER, "Unexpected error", error)
            throw PlusPayUnexpectedException(error)
        }
    }
}
