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

    /** Whether the user may change the account's phone here: no, the host's account keeps its phone in the host. */
    fun canChangePhone(): Boolean = false

    /** Whether the phone's contacts are synced with the server: in the public messenger only. */
    fun canSyncContacts(): Boolean = !isTeam

    /** Whether users' content is moderated (complaints, contacts): in the public messenger. */
    fun isModerated(): Boolean = !isTeam

    fun <T> handle(handler: Handler<T>): T = if (isTeam) handler.forTeam() else handler.forPublic()
}
