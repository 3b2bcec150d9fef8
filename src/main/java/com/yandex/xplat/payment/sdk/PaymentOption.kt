package com.yandex.xplat.payment.sdk

import android.os.Parcelable

/** A way to pay that the payment core offers. */
interface PaymentOption : Parcelable
