package com.yandex.messaging.internal.net

/** Tells the server which device a request comes from. */
interface DeviceInfoProvider
