package com.yandex.plus.pay.ui.core.internal.feature.checkout.composite.error

/** What the checkout's error screen says. */
internal data class TarifficatorCheckoutErrorState(val title: String, val text: String, val buttonText: String)
