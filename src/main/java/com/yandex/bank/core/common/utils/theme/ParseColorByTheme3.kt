package com.yandex.bank.core.common.utils.theme

/** No-op callback used by parseColorByTheme. */
internal object ParseColorByTheme3 : (String) -> Unit {
    /**
     * The argument is ignored, so passing any value never changes state.
     */
    override fun invoke(value: String) = Unit
}
