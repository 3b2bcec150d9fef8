package com.yandex.plus.home.common.utils

import androidx.activity.result.contract.ActivityResultContract
import kotlinx.coroutines.flow.Flow

/** Starts an activity for a result from whatever activity is open now. */
public interface StartForResultHelper {
    public fun <Input : Any, Result> startActivityForResult(
        activityResultContract: ActivityResultContract<Input, Result>,
        input: Input,
    ): Flow<Result>

    public companion object {
        public fun create(): StartForResultHelper = StartForResultHelperImpl()
    }
}
