package com.yandex.messaging

/** The messenger's backend: the public one, or the team one of an organization's employees. */
enum class MessengerEnvironment(val isTeam: Boolean) {
    PRODUCTION(false),
    PRODUCTION_TEAM(true);

    /** What a part of the messenger does, or whether it is on, in each kind of environment. */
    interface Handler<T> {
        fun forPublic(): T

        fun forTeam(): T
    }

    fun <T> handle(handler: Handler<T>): T = if (isTeam) handler.forTeam() else handler.forPublic()
}
