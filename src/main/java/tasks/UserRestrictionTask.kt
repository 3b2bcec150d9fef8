package tasks

import restrictions.RestrictionsChangesResolver

/** Tells a user entry whether its user is now blocked. */
class UserRestrictionTask(
    private val entry: RestrictionsChangesResolver.UserEntry,
    private val userId: String,
    private val restricted: Boolean,
) : Runnable {
    override fun run() = entry.onRestricted(restricted)
}
