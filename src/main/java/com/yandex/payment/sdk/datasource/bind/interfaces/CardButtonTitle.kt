package com.yandex.payment.sdk.datasource.bind.interfaces

/** What the card form's button offers: go on to expiry and code, or send the card. */
enum class CardButtonTitle { ShowNext, ShowProcess }
