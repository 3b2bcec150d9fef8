package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.Uri
import payment.ChallengeInfo
import payment.TaskExecutor
import payment.ThreeDsCallback
import result.Result2

internal class BindingModel(private val api: TaskExecutor) {

    /**
     * Reports 3DS events as success results, so one completion can get several onSuccess calls,
     * such as Show3ds and then Hidden.
     */
    class Callback(private val completion: Result2<BindingResult, PaymentKitError>) : ThreeDsCallback {

        override fun handleChallenge(challengeInfo: ChallengeInfo) {
            // ignore
        }

        override fun show3ds(uri: Uri) {
            // Posted to the UI thread, like the other handlers here.
            runOnUiThread {
                completion.onSuccess(BindingResult.Show3ds(uri.asString()))
            }
        }

        override fun hide3ds() {
            runOnUiThread {
                completion.onSuccess(BindingResult.Hidden)
            }
        }
    }
}
