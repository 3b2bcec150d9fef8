package binding

import com.yandex.payment.sdk.core.data.BoundCard

/** A step of binding a card: a 3-D Secure page to show or hide, or the bound card. */
sealed class BindingResult {
    data class Show3ds(val url: String) : BindingResult()
    object Hidden : BindingResult()
    data class Bound(val card: BoundCard) : BindingResult()
}
