package paymentsdk

import com.yandex.xplat.common.Uri

/** Hears the steps the payer's bank asks for while an SBP token payment is followed. */
interface ChallengeCallback {
    fun hide3ds()
    fun show3ds(uri: Uri)
    fun showChallenge(challengeInfo: ChallengeInfo)
}
