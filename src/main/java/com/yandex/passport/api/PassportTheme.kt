/*
 * Sets the look of the SDK's screens: light, dark, or the system's setting.
 */
package com.yandex.passport.api

enum class PassportTheme { LIGHT, DARK, FOLLOW_SYSTEM }
