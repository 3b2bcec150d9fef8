/*
 * Turns a chat id into a business item by parsing a group or department id from it and reading the
 * matching cache, keyed by that id plus the current organization. A parsed group id wins: if its
 * cache lookup misses, the result is null and the department is never tried.
 */
package com.yandex.messaging.domain.search

import com.yandex.messaging.internal.entities.BusinessItem
import com.yandex.messaging.internal.entities.DepartmentData
import com.yandex.messaging.internal.entities.GroupData
import caches.DepartmentCache
import caches.GroupsCache
import com.yandex.messaging.domain.personal.UseCase
import com.yandex.messaging.domain.personal.currentOrganizationFlow
import kotlinx.coroutines.flow.first
import organizations.GetCurrentOrganizationUseCase

class ResolveBusinessItemUseCase(
    private val getCurrentOrganizationUseCase: GetCurrentOrganizationUseCase,
    private val groupsCache: GroupsCache,
    private val departmentsCache: DepartmentCache,
) : UseCase<String, BusinessItem> {
    override suspend fun execute(chatId: String): BusinessItem? {
        val groupId = BusinessItem.parseGroupId(chatId)
        val departmentId = BusinessItem.parseDepartmentId(chatId)
        // Without a current organization nothing is looked up, so null is returned before either
        // cache is read.
        val organizationId = getCurrentOrganizationId() ?: return null
        groupId?.let { id ->
            val group: GroupData = groupsCache.cache.get(
                GroupsCache.Key(id, organizationId)
            ) ?: return null
            return BusinessItem.fromGroup(group)
        }
        // Reached only when no group id was parsed; a missing department entry falls through to
        // null.
        departmentId?.let { id ->
            val data: DepartmentData? = departmentsCache.cache.get(
                DepartmentCache.Key(id, organizationId)
            )
            data?.let {
                return BusinessItem.fromDepartment(it)
            }
        }
        return null
    }

    private suspend fun getCurrentOrganizationId(): Long? {
        // Only the first emitted value is used, so this suspends until the organization flow
        // produces one.
        val id = getCurrentOrganizationUseCase.currentOrganizationFlow().first()
        // An id of 0 is treated the same as no organization
        return if (id == null || id == 0L) {
            null
        } else {
            id
        }
    }
}
