package com.yandex.plus.home.subscription.composite

/** The composite subscription offer that the home page last showed. */
interface CompositeSubscriptionInfoHolder
