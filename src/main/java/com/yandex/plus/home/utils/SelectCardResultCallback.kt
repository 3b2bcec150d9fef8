/*
 * Adapts a callback that takes a non-null card result, so that a null result is reported as
 * SelectCardResult.Cancel.
 */
package com.yandex.plus.home.utils

import com.yandex.plus.core.data.pay.SelectCardResult

internal class SelectCardResultCallback(
    private val callback: (SelectCardResult) -> Unit,
) : (SelectCardResult?) -> Unit {

    override fun invoke(result: SelectCardResult?) {
        if (result != null) {
            callback(result)
        } else {
            callback(SelectCardResult.Cancel)
        }
    }
}
