package com.yandex.plus.home.pay

/** Why a payment of the pay button failed. */
public enum class PayError { PURCHASE_FAILED }
