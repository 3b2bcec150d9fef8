package viewstate

import com.yandex.bank.core.utils.text.Text

/** One requisite of a card (number, expiry or CVV): its hint, its value, and a shimmer while it loads. */
data class RequisiteFieldState(val hint: Text, val value: Text, val isLoading: Boolean = false)
