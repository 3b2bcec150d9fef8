/*
 * Sets whether auto-login needs exactly one matching account or accepts several.
 */
package com.yandex.passport.api

enum class PassportAutoLoginMode { EXACTLY_ONE_ACCOUNT, ONE_OR_MORE_ACCOUNT }
