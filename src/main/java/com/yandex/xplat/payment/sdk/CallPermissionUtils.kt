package com.yandex.xplat.payment.sdk

import com.yandex.xplat.common.JsonItem
import com.yandex.xplat.common.Result

object CallPermissionUtils {
    /** The feature flags body, as the backend answered it. */
    fun toResult(item: JsonItem): Result<JsonItem> = Result(item, null)
}
