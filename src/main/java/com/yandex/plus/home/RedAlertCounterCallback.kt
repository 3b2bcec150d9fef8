package com.yandex.plus.home

import redalerts.RedAlertsInteractorImpl

/** The host's count of the user's unseen red alerts, from [interactor]. */
class RedAlertCounterCallback(private val interactor: RedAlertsInteractorImpl)
