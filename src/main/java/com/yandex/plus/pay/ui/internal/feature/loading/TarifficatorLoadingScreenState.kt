package com.yandex.plus.pay.ui.internal.feature.loading

/** What the payment's loading screen shows: no text, or a title and a subtitle. */
internal sealed interface TarifficatorLoadingScreenState {
    object Hidden : TarifficatorLoadingScreenState
    data class Text(val title: String, val subtitle: String) : TarifficatorLoadingScreenState
}
