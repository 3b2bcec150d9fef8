package com.yandex.messaging.domain.personal

import com.yandex.messaging.internal.GetPersonalInfoUseCase
import com.yandex.messaging.internal.storage.ChatStorageState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import organizations.GetCurrentOrganizationUseCase

/** The id of the user's current organization, 0 or null for none. */
fun GetCurrentOrganizationUseCase.currentOrganizationFlow(): Flow<Long?> = this()

fun GetCurrentOrganizationUseCase.observeCurrentOrganizationId(): Flow<Long?> = this()

/** The user's storage state with their organizations, as the personal info tells it. */
fun GetPersonalInfoUseCase.chatMembershipFlow(): Flow<ChatStorageState> = this().filterIsInstance<ChatStorageState>()
