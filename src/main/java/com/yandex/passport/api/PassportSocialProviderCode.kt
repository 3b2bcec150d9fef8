package com.yandex.passport.api

/** The social network an account came from, by its backend code: the same networks as [PassportSocialConfiguration]. */
typealias PassportSocialProviderCode = PassportSocialConfiguration
