/*
 * Refreshes the stored children list of one account. run builds request params from the account's
 * master token and environment, then executes the children-info request on the IO dispatcher given
 * to the base class. On success, it writes the returned members under the account's uid.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.database.DatabaseHelper
import com.yandex.passport.internal.network.backend.requests.GetChildrenInfoRequest
import usecase.SuspendUseCase

internal class UpdateChildrenInfoUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val getChildrenInfoRequest: GetChildrenInfoRequest,
    private val databaseHelper: DatabaseHelper
) : SuspendUseCase<ModernAccount, Unit>(coroutineDispatchers.io) {

    override suspend fun run(account: ModernAccount): Result<Unit> {
        val params = GetChildrenInfoRequest.Params(
            masterToken = account.masterToken,
            environment = account.environment
        )

        // map runs the database write only on success, so a failed request comes back unchanged
        // and leaves the stored data untouched. The returned Unit result then reports the
        // request's outcome.
        return getChildrenInfoRequest.execute(params).map {
            databaseHelper.updateChildrenInfo(account.uid, it.members)
        }
    }
}
