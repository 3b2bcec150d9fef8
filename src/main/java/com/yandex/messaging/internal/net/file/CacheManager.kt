package com.yandex.messaging.internal.net.file

/** The files the messenger downloaded and keeps. */
interface CacheManager
