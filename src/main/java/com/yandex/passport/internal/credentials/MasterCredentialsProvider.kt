package com.yandex.passport.internal.credentials

import com.yandex.passport.api.exception.PassportCredentialsNotFoundException
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.properties.PassportProperties

/** The credentials the application signs accounts in with (master tokens are issued to them), by environment. */
class MasterCredentialsProvider(private val properties: PassportProperties) {
    fun getClientCredentials(environment: Environment): ClientCredentials =
        properties.getClientCredentials(environment) ?: throw PassportCredentialsNotFoundException(environment)
}
