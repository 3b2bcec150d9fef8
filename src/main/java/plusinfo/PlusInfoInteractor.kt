package plusinfo

import kotlinx.coroutines.flow.Flow

/** The user's Plus points and subscription for the host; null while unknown. */
interface PlusInfoInteractor {
    val plusInfoFlow: Flow<PlusInfo?>
}
