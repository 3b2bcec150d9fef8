package ru.elranor.android.sdk.navigator.data.network.exception

/** The checkout answered 409: nobody stands at the chosen column any more. */
object PaymentCheckoutColumnFreeException : TankerApiException()
