package com.yandex.plus.pay.ui.core

import di.AppComponentImpl
import kotlinx.coroutines.runBlocking
import sdkadapter.SdkAdapterProviderImpl

/** The pay UI SDK as the app makes it: the app's pay adapter runs its payments through it. */
internal val AppComponentImpl.plusPayUI: PlusPayUI
    get() = runBlocking { (plusPaySdkAdapterProvider as SdkAdapterProviderImpl).getPlusPayUI() }
