/*
 * Gets an authorized URL for Plus payments from the auth manager, passing the account uid as a
 * decimal string.
 */
package ru.yandex.mobile.gasstations.di.module.plus

import ru.yandex.mobile.gasstations.data.auth.AuthManager

suspend fun providePlusPayAuthorizationUrl(
        authManager: AuthManager,
        url: String,
        tld: String,
        uid: Long
) = authManager.getAuthorizedUrl(url, tld, uid.toString())
