/*
 * Runs one user-info backend request built from the caller's parameters and reshapes the response
 * into MegaUserInfo. The response's completion flags are reduced to one
 * PassportAccountUpgradeStatus, while user info and members pass through as returned. The I/O
 * dispatcher is handed to SuspendUseCase.
 */
package com.yandex.passport.internal.usecase

import com.yandex.passport.api.PassportAccountUpgradeStatus
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.backend.requests.GetChildrenInfoRequest
import com.yandex.passport.internal.network.backend.requests.GetUserInfoRequest
import domain.SuspendUseCase

internal class GetAllUserInfoUseCase(
    coroutineDispatchers: CoroutineDispatchers,
    private val getUserInfoRequest: GetUserInfoRequest
) : SuspendUseCase<GetAllUserInfoUseCase.Params, GetAllUserInfoUseCase.MegaUserInfo>(coroutineDispatchers.io) {

    data class Params(
        val masterToken: MasterToken,
        val environment: Environment,
        val needChildren: Boolean,
        val needCompletionStatus: Boolean,
        val language: String?,
        val eTag: String?
    )

    /**
     * A failed request result passes through map unchanged; only a successful response is
     * converted.
     */
    override suspend fun run(params: Params): Result<MegaUserInfo> =
        getUserInfoRequest.execute(
            GetUserInfoRequest.Params(
                params.masterToken,
                params.environment,
                params.needChildren,
                params.needCompletionStatus,
                params.language,
                params.eTag
            )
        )
            .map { response ->
                val status = response.completeStatus?.let {
                    // Branches are checked top to bottom and the first true flag wins, so a status
                    // with both isCompletionRequired and isComplete set yields REQUIRED.
                    when {
                        it.isCompletionRequired -> PassportAccountUpgradeStatus.REQUIRED
                        it.isCompletionRecommended -> PassportAccountUpgradeStatus.NEEDED
                        it.isComplete -> PassportAccountUpgradeStatus.NOT_NEEDED
                        // If completion is available but neither required, recommended nor
                        // complete, the result falls to SKIPPED.
                        !it.isCompletionAvailable -> PassportAccountUpgradeStatus.NOT_NEEDED
                        else -> PassportAccountUpgradeStatus.SKIPPED
                    }
                }
                /**
                 * The status is null whenever the response has no completeStatus.
                 */
                MegaUserInfo(response.userInfo, status, response.members)
            }

    data class MegaUserInfo(
        val userInfo: UserInfo,
        val passportAccountUpgradeStatus: PassportAccountUpgradeStatus?,
        val members: List<GetChildrenInfoRequest.Member>
    )
}
