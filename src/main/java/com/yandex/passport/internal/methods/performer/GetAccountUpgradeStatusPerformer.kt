/*
 * Gets an account's upgrade status by blocking the calling thread on the injected use case, after
 * logging the uid at debug level.
 */
package com.yandex.passport.internal.methods.performer

import com.dorvivex.darkside.cookies.domain.UseCase
import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.upgrader.GetUpgradeStatusUseCase
import com.yandex.passport.internal.upgrader.UpgradeStatusRequestSource
import kotlinx.coroutines.runBlocking
import logging.Log2

internal class GetAccountUpgradeStatusPerformer(
    private val getUpgradeStatusUseCase: UseCase<GetUpgradeStatusUseCase.Params, Result<PassportAccountUpgradeStatus>>,
) {

    /**
     * The use case's Result is returned unchanged, so failures are reported through it rather than
     * thrown.
     */
    fun getActual(uid: Uid, source: UpgradeStatusRequestSource): Result<PassportAccountUpgradeStatus> = runBlocking {
        // The check means the log message is only built when logging is enabled.
        if (Log2.isEnabled()) {
            Log2.log(LogLevel.DEBUG, null, "getActual for Uid=$uid")
        }
        getUpgradeStatusUseCase.execute(
            GetUpgradeStatusUseCase.Params(uid, source)
        )
    }

}
