/*
 * Supplies PlusPay by calling the given getter on every invoke, with no caching between calls.
 */
package com.yandex.plus.pay.adapter.internal

import com.yandex.plus.pay.PlusPay

internal class PlusPayProvider(
    private val getPlusPay: () -> PlusPay
) : () -> PlusPay {

    override fun invoke(): PlusPay {
        return getPlusPay()
    }
}
