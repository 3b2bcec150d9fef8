package com.yandex.messaging.analytics

/** Reports the user's switch to another organization. */
class OrganizationChangeReporter
