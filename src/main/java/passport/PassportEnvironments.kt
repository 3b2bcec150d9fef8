package passport

/** The sign-in SDK's environment in which a payer's OAuth token is exchanged. */
enum class PassportEnvironments { PRODUCTION, TESTING }
