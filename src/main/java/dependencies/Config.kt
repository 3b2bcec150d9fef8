package dependencies

/** How the transfers of this SDK are made. */
data class Config(val is2faEnabled: Boolean)
