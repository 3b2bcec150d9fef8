package com.yandex.payment.sdk

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The final state of a payment that another app (Google Pay) finished, handed back to the SDK's screen in its intent. */
@Parcelize
class FinishPaymentResult : Parcelable
