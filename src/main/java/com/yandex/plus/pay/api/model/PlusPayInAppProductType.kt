package com.yandex.plus.pay.api.model

/** Google Play's two kinds of products. */
public enum class PlusPayInAppProductType { SUBSCRIPTION, ONE_TIME }
