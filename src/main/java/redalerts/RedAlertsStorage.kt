package redalerts

/** Which of the user's red alerts were already seen. */
interface RedAlertsStorage
