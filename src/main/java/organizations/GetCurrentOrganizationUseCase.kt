package organizations

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** The organization whose chats the user sees: none (0) while the server gives the user none. */
class GetCurrentOrganizationUseCase {
    operator fun invoke(): Flow<Long> = flowOf(NO_ORGANIZATION)

    companion object {
        const val NO_ORGANIZATION = 0L
    }
}
