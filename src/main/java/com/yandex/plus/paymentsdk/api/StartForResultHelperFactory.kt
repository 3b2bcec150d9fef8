package com.yandex.plus.paymentsdk.api

import startforresult.StartForResultHelper

internal object StartForResultHelperFactory : () -> StartForResultHelper {
    override fun invoke(): StartForResultHelper {
        // Returns whatever create() gives on each call; nothing is cached here.
        return StartForResultHelper.create()
    }
}
