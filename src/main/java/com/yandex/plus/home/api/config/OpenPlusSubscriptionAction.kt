package com.yandex.plus.home.api.config

/** What the home page does with the subscription when it opens. */
public enum class OpenPlusSubscriptionAction { NONE }
