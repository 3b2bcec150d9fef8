package com.yandex.plus.pay.ui.internal.di

/** The pay SDK's services of the payment screens, as the pay UI's Koin graph holds them. */
internal interface PaymentScreensService
