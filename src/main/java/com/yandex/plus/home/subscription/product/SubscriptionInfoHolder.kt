package com.yandex.plus.home.subscription.product

/** The subscription offer that the home page last showed. */
interface SubscriptionInfoHolder
