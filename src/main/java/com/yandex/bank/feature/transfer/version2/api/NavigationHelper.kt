package com.yandex.bank.feature.transfer.version2.api

/** The transfers' navigation beyond their own router; the screens joined so far use none of it. */
interface NavigationHelper
