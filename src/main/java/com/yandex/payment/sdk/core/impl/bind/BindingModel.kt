/*
 * Runs card binding and unbinding through the TaskExecutor and relays outcomes to a caller's
 * completion on the UI thread. During binding the same completion first receives 3-D Secure show
 * and hide events as successes, then the bound card or an error.
 */
package com.yandex.payment.sdk.core.impl.bind

import binding.BindingResult
import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.utils.runOnUiThread
import com.yandex.xplat.common.Uri
import com.yandex.xplat.common.asYSError
import com.yandex.xplat.payment.sdk.NewCard
import payment.ChallengeInfo
import payment.TaskExecutor
import payment.ThreeDsCallback
import result.Result2

internal class BindingModel(private val api: TaskExecutor) {

    /** Binds [card]; the completion hears the 3-D Secure steps, then the bound card or the error. */
    fun bind(card: NewCard, completion: Result2<BindingResult, PaymentKitError>) {
        // Callback and both handlers share this completion, so onSuccess can fire more than once
        // per bind; throwables are turned into YSError first.
        api.bind(card, Callback(completion))
            .subscribe(BindSuccessHandler(completion)) { BindErrorHandler(completion)(it.asYSError()) }
    }

    fun unbind(cardId: String, completion: Result2<Unit, PaymentKitError>) {
        api.unbind(cardId).subscribe(UnbindSuccessHandler(completion)) { UnbindErrorHandler(completion)(it.asYSError()) }
    }

    class Callback(private val completion: Result2<BindingResult, PaymentKitError>) : ThreeDsCallback {

        /**
         * Challenge info reaches no one; the completion hears nothing here.
         */
        override fun handleChallenge(challengeInfo: ChallengeInfo) {
            // ignore
        }

        override fun show3ds(uri: Uri) {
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
