package homeevent

/** Events of the home page that are reported to analytics. */
sealed class WebHomeEvent {
    abstract val sessionId: String

    data class SettingChanged(val id: String, val value: Any?, val balance: Double?, override val sessionId: String) : WebHomeEvent()

    data class Ready(val balance: Double?, val hasPlusCard: Boolean, override val sessionId: String) : WebHomeEvent()
}
