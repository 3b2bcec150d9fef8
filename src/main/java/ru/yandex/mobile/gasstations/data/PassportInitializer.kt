/*
 * Initializes the passport library in the main process only. It chooses a credential pair by the
 * environment the provider reports and registers that pair in the passport properties before
 * initialization. Other processes are left untouched.
 */
package ru.yandex.mobile.gasstations.data

import android.content.Context

import auth.PassportEnvironmentProvider

import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportCredentials
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.credentials.Credentials
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.provider.InternalProvider

class PassportInitializer(
    private val context: Context,
    private val environmentProvider: PassportEnvironmentProvider
) {

    fun initialize() {
        // Outside the main process nothing is configured.
        if (InternalProvider.isInMainProcess) {
            val environment = environmentProvider.getPassportEnv()

            // Only TESTING gets the testing pair; every other environment value uses the
            // production pair.
            val credentials = when (environment) {
                KPassportEnvironment.TESTING -> TESTING_CREDENTIALS
                else -> PRODUCTION_CREDENTIALS
            }

            val passportProperties = PassportProperties.Builder()
            // The pair is registered under the environment's underlying passport environment, and
            // the built properties carry it into initialization.
            passportProperties.addCredentials(environment.passportEnvironment, credentials)

            PassportInitialization.initialize(
                context,
                PassportProperties.from(passportProperties),
            )
        }
    }

    /**
     * Both credential pairs are built once, when the companion object loads, and cast to the
     * internal Credentials type.
     */
    companion object {
        private val PRODUCTION_CREDENTIALS = PassportCredentials.Factory.from(
                "iRjjENmTtMqED5WxhyyJqQRpVeG9DtXbrRKj4kgD7oZl/px19fK4UtuzBgzymDyo",
                "jRq0EdOWspvUCsjrh3+K/Gl+vhztZSe87fiGQUNCH69DTu4zxcZOfFJQ+ZBxlnRa"
            ) as Credentials
        private val TESTING_CREDENTIALS = PassportCredentials.Factory.from(
                "iRq3H4KSv5vTWJO7hyrd+o6l/KnYck90CsYhF7NO59SWbG8S6CqtAeEovj/3i/er",
                "ix2zGtKU5c3aUcXth32O+Ig2O6jbexbFR058qM/0k5UDCdx/xlu2P2hxFqXZtT5B"
            ) as Credentials
    }
}
