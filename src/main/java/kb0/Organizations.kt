package kb0

import kotlinx.coroutines.flow.Flow
import organizations.GetCurrentOrganizationUseCase

/** The id of the user's current organization, 0 or null for none. */
fun GetCurrentOrganizationUseCase.currentOrganizationFlow(): Flow<Long?> = this()

fun GetCurrentOrganizationUseCase.observeCurrentOrganizationId(): Flow<Long?> = this()
