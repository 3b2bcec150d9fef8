package com.yandex.messaging.contacts

/** Whether the user let the messenger read the phone's contacts. */
enum class PermissionState { Granted, Denied }
