package com.yandex.messaging

/** Whether the settings offer the privacy section (and the zero screen's switches): in the public messenger only. */
class SettingsEnvironmentVisitor : MessengerEnvironment.Handler<Boolean> {
    override fun forPublic() = true

    override fun forTeam() = false
}
