package redalerts

import kotlinx.coroutines.CoroutineScope

/** The user's red alerts, from [repository], with what [storage] marks seen, loaded in [scope]. */
class RedAlertsInteractorImpl(
    private val repository: RedAlertsRepository,
    private val storage: RedAlertsStorage,
    private val scope: CoroutineScope,
)
