package payment

import com.yandex.xplat.common.Uri

/** Hears the steps a bank asks for while a card is verified. */
interface ThreeDsCallback {
    fun handleChallenge(challengeInfo: ChallengeInfo)
    fun show3ds(uri: Uri)
    fun hide3ds()
}

/** A verification step other than a 3-D Secure page, such as an SMS code. */
class ChallengeInfo(val kind: String)
