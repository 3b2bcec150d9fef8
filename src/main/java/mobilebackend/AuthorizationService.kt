package mobilebackend

import com.yandex.xplat.common.Promise
import com.yandex.xplat.payment.sdk.AuthToken

/** Gives the payer's authorization for mobile backend requests, and drops it when the backend says it expired. */
interface AuthorizationService {
    fun resolveAuthorization(): Promise<AuthToken?>

    /** Drops the current token; true when there is a new one to retry with. */
    fun dropCurrentToken(): Promise<Boolean>
}
