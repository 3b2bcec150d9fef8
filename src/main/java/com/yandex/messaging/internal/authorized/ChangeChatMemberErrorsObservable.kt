/*
 * Turns batches of add/remove-member errors into a stream of enriched error details for a user who
 * is in a chat through a group. Producers emit error lists into `_errorsFlow`. Each collector of
 * `errors` takes the first group-membership error in a batch, resolves the current organization
 * and loads the user's info. It then looks up that error's groups and departments in caches keyed
 * by id plus organization. Errors with no guid, or with no nonzero organization id, yield nothing.
 */
package com.yandex.messaging.internal.authorized

import com.yandex.messaging.internal.GetUserInfoUseCase
import com.yandex.messaging.internal.entities.DepartmentData
import com.yandex.messaging.internal.entities.GroupData
import com.yandex.messaging.internal.entities.UserInfo
import com.yandex.messaging.internal.entities.chatcreate.AddRemoveUserError
import caches.DepartmentCache
import caches.GroupsCache
import com.yandex.messaging.domain.personal.observeCurrentOrganizationId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import organizations.GetCurrentOrganizationUseCase

internal class ChangeChatMemberErrorsObservable(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getCurrentOrganizationUseCase: GetCurrentOrganizationUseCase,
    private val departmentCache: DepartmentCache,
    private val groupsCache: GroupsCache,
) {

    /**
     * No replay, so batches emitted before anyone collects are lost; the single extra slot lets
     * one batch be buffered without suspending the emitter while a collector is busy.
     */
    val _errorsFlow =
        MutableSharedFlow<List<AddRemoveUserError>>(extraBufferCapacity = 1)

    val errors: Flow<ChangeErrorData> =
        _errorsFlow.asSharedFlow()
            // Picks the first error about a user who is a member through a group
            .mapNotNull { errors ->
                errors.firstOrNull {
                    // Only these two codes pass, and any later matching errors in the same batch
                    // are ignored.
                    it.code == "user_is_group_member" ||
                            it.code == "user_in_group_removed_as_member"
                }
            }
            .mapNotNull { error ->
                val guid = error.guid ?: return@mapNotNull null
                val organizationId = getCurrentOrganizationId() ?: return@mapNotNull null
                // `code` matched a literal above, so `requireNotNull` cannot throw here.
                ChangeErrorData(
                    code = requireNotNull(error.code),
                    user = getUserInfoUseCase.getUserInfo(guid).first(),
                    departmentsIds = error.departmentIds.orEmpty(),
                    groupsIds = error.groupIds.orEmpty(),
                    groups = error.groupIds?.mapNotNull {
                        // Ids absent from the cache are skipped, so `groups` can be shorter than
                        // `groupsIds`; departments behave the same.
                        groupsCache.cache.get(GroupsCache.Key(it, organizationId))
                    }.orEmpty(),
                    departments = error.departmentIds?.mapNotNull {
                        departmentCache.cache.get(DepartmentCache.Key(it, organizationId))
                    }.orEmpty()
                )
            }

    private suspend fun getCurrentOrganizationId(): Long? {
        // Reads only the first emitted id; 0 is treated as no organization and becomes null.
        return getCurrentOrganizationUseCase.observeCurrentOrganizationId()
            .firstOrNull()
            ?.takeIf { it != 0L }
    }

    class ChangeErrorData(
        val code: String,
        val user: UserInfo,
        val departmentsIds: List<Long>,
        val groupsIds: List<Long>,
        val groups: List<GroupData>,
        val departments: List<DepartmentData>,
    )
}
