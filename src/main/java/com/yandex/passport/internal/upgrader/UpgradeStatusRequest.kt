package com.yandex.passport.internal.upgrader

/** Why the upgrade status of an account is asked for. */
enum class UpgradeStatusRequestType { RELEVANCE_CHECK, STATUS }

/** Who asks the backend for the actual upgrade status. */
enum class UpgradeStatusRequestSource { UPGRADER, ACCOUNT }
