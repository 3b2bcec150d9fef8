/*
 * Returns the result of StartForResultHelper.create on each call and holds no state of its own.
 */
package com.yandex.plus.paymentsdk.api

import com.yandex.plus.home.common.utils.StartForResultHelper

internal object StartForResultHelperFactory : () -> StartForResultHelper {
    override fun invoke(): StartForResultHelper {
        return StartForResultHelper.create()
    }
}
