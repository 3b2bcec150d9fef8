/*
 * Holds the current user's subscription status in memory and refreshes it from the billing API for
 * the authorized account. updateUser clears both cached values and refetches only when the account
 * state flow reports an authorized user. fetchUserStatus sends the account token on the IO
 * dispatcher, maps the response into PlusPayUserStatus and stores the result. getCachedUserStatus
 * returns whatever is stored, which is null after a reset or a failed refresh.
 */
package com.yandex.plus.pay.internal.feature.user

import com.yandex.plus.core.account.UserState
import com.yandex.plus.pay.api.model.FamilyRole
import com.yandex.plus.pay.api.model.Feature
import com.yandex.plus.pay.api.model.PlusPayUserInfo
import com.yandex.plus.pay.api.model.PlusPayUserStatus
import com.yandex.plus.pay.internal.network.ExternalMediaBillingApi
import com.yandex.plus.pay.internal.network.dto.FamilyRoleDto
import diagnostic.SubscriptionsApiDiagnostic
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import mapping.UserStatusMapper
import responses.requireSuccess
import userdomain.UserRepository

internal class DefaultUserRepository(
    private val accountStateFlow: StateFlow<UserState>,
    private val api: ExternalMediaBillingApi,
    private val subscriptionsApiDiagnostic: SubscriptionsApiDiagnostic,
    private val ioDispatcher: CoroutineDispatcher,
) : UserRepository {

    /**
     * Marked volatile because fetchUserStatus writes this field from the IO dispatcher, while
     * getCachedUserStatus may read it from another thread.
     */
    @Volatile
    private var cachedUserStatus: PlusPayUserStatus? = null

    @Volatile
    private var cachedUserInfo: PlusPayUserInfo? = null

    private val mapper by lazy { UserStatusMapper() }

    override suspend fun updateUser() {
        cachedUserStatus = null
        cachedUserInfo = null
        // For an unauthorized user both caches stay null and no request is made.
        if (accountStateFlow.value.isAuthorized()) {
            updateCachedUserStatus(null, null)
        }
    }

    override fun getCachedUserStatus(): PlusPayUserStatus? {
        return cachedUserStatus
    }

    suspend fun fetchUserStatus(): PlusPayUserStatus {
        val cachedStatus = cachedUserStatus
        return withContext(ioDispatcher) {
            val response = api.getUserStatus(accountStateFlow.value.tokenOrNull().orEmpty())
            val dto = requireSuccess(response, subscriptionsApiDiagnostic::sendGetUserStatusRequestError).data

            with(mapper) {
                val role = when (dto.familyRole) {
                    FamilyRoleDto.PARENT -> FamilyRole.PARENT
                    FamilyRoleDto.CHILD -> FamilyRole.CHILD
                    FamilyRoleDto.NONE -> FamilyRole.NONE
                    null -> null
                }
                // Each feature's end value becomes a Date through the milliseconds-since-epoch
                // constructor.
                val features = dto.features.map { feature -> Feature(Date(feature.end), feature.feature) }
                PlusPayUserStatus(dto.uid, dto.login, role, features)
            }.also { cachedUserStatus = it }
        }
    }

    // Restores the given cache values when the refresh fails, except on plain cancellation.
    private suspend fun updateCachedUserStatus(cachedStatus: PlusPayUserStatus?, cachedInfo: PlusPayUserInfo?) {
        // updateUser passes nulls here, so a failed refresh leaves both caches cleared rather than
        // holding stale values.
        try {
            fetchUserStatus()
        } catch (timeout: TimeoutCancellationException) {
            cachedUserStatus = cachedStatus
            cachedUserInfo = cachedInfo
            throw timeout
        } catch (expected: CancellationException) {
            throw expected
        } catch (e: Throwable) {
            cachedUserStatus = cachedStatus
            cachedUserInfo = cachedInfo
            throw e
        }
    }
}
