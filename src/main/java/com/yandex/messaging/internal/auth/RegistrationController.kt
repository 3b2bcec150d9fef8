package com.yandex.messaging.internal.auth

/**
 * Registers the user with the messenger once a screen needs one. Here the host's passport account
 * is the user (the host signs in), so there is nothing to register.
 */
class RegistrationController {
    fun start() {}

    /** Forgets a registration asked for before; with none to make, there is nothing to forget. */
    fun reset() {}
}
