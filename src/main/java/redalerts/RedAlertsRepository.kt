package redalerts

/** Where the user's red alerts (problems that need the user's action) come from. */
interface RedAlertsRepository
