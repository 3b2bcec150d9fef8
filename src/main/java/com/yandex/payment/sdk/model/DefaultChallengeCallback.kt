/*
 * Turns ChallengeCallback events into onSuccess calls on a ResultCallback and posts each one to
 * the UI thread. Hiding 3DS gives Hidden, showing 3DS gives a Redirect carrying the URI string,
 * and a challenge is converted into SbpChallengeInfo. No path here calls onError.
 */
package com.yandex.payment.sdk.model

import com.yandex.payment.sdk.core.data.PaymentKitError
import com.yandex.payment.sdk.core.data.SbpChallengeInfo
import com.yandex.xplat.common.Uri as XplatUri
import paymentresult.ResultCallback
import com.yandex.payment.sdk.core.utils.runOnUiThread
import java.util.Date
import paymentsdk.ChallengeCallback
import paymentsdk.ChallengeInfo

internal class DefaultChallengeCallback(
    private val completion: ResultCallback<ChallengeResult, PaymentKitError>,
) : ChallengeCallback {

    override fun hide3ds() {
        runOnUiThread {
            completion.onSuccess(ChallengeResult.Hidden)
        }
    }

    override fun show3ds(uri: XplatUri) {
        runOnUiThread {
            completion.onSuccess(ChallengeResult.Redirect(uri.asString()))
        }
    }

    override fun showChallenge(challengeInfo: ChallengeInfo) {
        runOnUiThread {
            // Used as an expression, so the when must cover every ChallengeMethod value; both are
            // mapped here.
            val method = when (challengeInfo.method) {
                com.yandex.xplat.payment.sdk.ChallengeMethod.smsChallenge -> SbpChallengeInfo.SbpChallengeMethod.SmsChallenge
                com.yandex.xplat.payment.sdk.ChallengeMethod.randomAmount -> SbpChallengeInfo.SbpChallengeMethod.RandomAmount
            }
            // Without a parsable expiration the challenge expires 30 seconds from now
            val expirationDate = challengeInfo.expiration?.toLongOrNull()
                    ?: (Date().time / 1000L + 30)
            // The fallback is in epoch seconds: a clock at 1,700,000,000,123 ms gives
            // 1,700,000,000 + 30 = 1,700,000,030. A parsable expiration string is passed on
            // unchanged.
            completion.onSuccess(
                ChallengeResult.Challenge(
                    SbpChallengeInfo(
                        method,
                        challengeInfo.sbpCardId,
                        challengeInfo.challengeId,
                        expirationDate,
                        challengeInfo.description,
                        challengeInfo.bankName,
                        challengeInfo.bankLogoUri,
                    )
                )
            )
        }
    }
}
