package com.yandex.bank.core.common.utils.theme

/** No-op callback used by parseColorByTheme. */
internal object ParseColorByTheme1 : (String) -> Unit {
    /**
     * Accepts any string, including an empty one, and discards it without effect.
     */
    override fun invoke(value: String) = Unit
}
