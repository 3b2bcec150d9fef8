package com.yandex.messaging

/** Whether the chat list's zero screen (channel discovery, users to talk to) is offered: in the public messenger only. */
class ZeroScreenEnabledHandler : MessengerEnvironment.Handler<Boolean> {
    override fun forPublic() = true

    override fun forTeam() = false
}
