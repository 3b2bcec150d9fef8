package appenvironment

/**
 * The backend stage the SDK's remote settings are made for.
 */
sealed class Environment {
    object Testing : Environment()
    object Preprod : Environment()
    object Production : Environment()
    data class Custom(val name: String) : Environment()
}
