package redalerts

/** The host's hook to the user's red alerts; what it reports goes to [reporter]. */
class RedAlertCallback(
    private val interactor: RedAlertsInteractorImpl,
    private val reporter: RedAlertReporter,
)
