/*
 * Wraps the callback-based MasterPass SDK in suspend functions for checking account status,
 * listing, registering and deleting cards, linking an account and making purchases. Each of these
 * operations first calls requestToken, which fetches a token from opetService using accountId and
 * sessionKey, retrying on failure, and hands it to the SDK with setLastToken. It then calls the
 * SDK with that token, a fresh random number and a private listener. The listener resumes the
 * suspended coroutine with a mapped result, or with a MasterPassException built from the SDK's
 * error description. accountId and sessionKey are shared mutable state that the caller should set
 * before any operation, because every token request sends them.
 */
package ru.elranor.android.masterpass.data

import cardtek.masterpass.MasterPassServices
import cardtek.masterpass.interfaces.CheckMasterPassListener
import cardtek.masterpass.interfaces.DeleteCardListener
import cardtek.masterpass.interfaces.GetCardsListener
import cardtek.masterpass.interfaces.LinkCardToClientListener
import cardtek.masterpass.interfaces.PurchaseListener
import cardtek.masterpass.interfaces.RegisterCardListener
import cardtek.masterpass.response.InternalError
import cardtek.masterpass.response.ServiceError
import cardtek.masterpass.response.ServiceResult
import cardtek.masterpass.results.CheckMasterPassResult
import cardtek.masterpass.results.DeleteCardResult
import cardtek.masterpass.results.GetCardsResult
import cardtek.masterpass.results.PurchaseResult
import cardtek.masterpass.results.RegisterCardResult
import cardtek.masterpass.util.MasterPassInfo
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.math.roundToInt
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import cardform.CardForm
import ru.elranor.android.sdk.navigator.data.network.exception.MasterPassException
import ru.elranor.android.sdk.navigator.models.data.MasterPass
import ru.elranor.android.sdk.navigator.services.client.TankerClientApiFactory

/**
 * All SDK requests go through the service passed in, while tokens and order numbers come from
 * opetService.
 */
class MasterPassManager(val service: MasterPassServices) {

    companion object {
        /**
         * Only Turkish is used here; the init block sends its code to the SDK.
         */
        private enum class Language(val code: String) {
            Turkish("tur"),

            Default("eng")
        }

        /**
         * Returns the first enum constant whose responseCode equals the SDK's code, or null when
         * none matches; each caller turns null into an error.
         */
        private fun findVerificationType(
            manager: MasterPassManager,
            result: ServiceResult
        ): MasterPass.VerificationType? {
            return MasterPass.VerificationType.values()
                .find { it.responseCode == result.responseCode }
        }

        /**
         * Draws a value in 0 until Int.MAX_VALUE as a decimal string, for example "48213". A new
         * one is drawn for every SDK call and is never reused.
         */
        private fun randomNumber(manager: MasterPassManager) = Random.nextInt(Int.MAX_VALUE).toString()
    }

    /**
     * Created on first use, so constructing the manager makes no network client until a token or
     * order number is requested.
     */
    private val opetService by lazy { TankerClientApiFactory.create(OpetService::class.java) }

    /**
     * Volatile so that a key written on one thread is seen by token requests running on another.
     * The empty default is sent as is if it is never set.
     */
    @Volatile
    internal var sessionKey: String = ""

    /**
     * Runs at every construction and writes to MasterPassInfo through static calls, so these
     * settings are not tied to this instance. CVV entry is switched off, which is why registerCard
     * can pass whatever cvv the form holds.
     */
    init {
        MasterPassInfo.setUrl("https://ui.masterpassturkiye.com/v2/")
        MasterPassInfo.setClientID("MASTERPASS_CLIENT_ID")
        MasterPassInfo.setCvvRequire(false)
        MasterPassInfo.setResultUrl3D("https://payments.example")
        MasterPassInfo.setLanguage(Language.Turkish.code)
    }

    /**
     * Volatile for the same cross-thread visibility as sessionKey, and it is sent alongside it in
     * each token request.
     */
    @Volatile
    internal var accountId: String = ""

    /** Who waits for the outcome of a purchase's verification: the payment token, or why it failed. */
    private var verifyListener: ((Result<String>) -> Unit)? = null

    /**
     * Keeps only the latest listener; a second call replaces the first.
     */
    fun subscribeVerify(listener: (Result<String>) -> Unit) {
        verifyListener = listener
    }

    /**
     * Suspends until AccountStatusCallback resumes it with one of three statuses or an exception.
     */
    suspend fun getAccountStatus(): MasterPass.AccountStatus {
        val token = requestToken()
        return suspendCancellableCoroutine { cont ->
            service.checkMasterPass(
                token,
                randomNumber(this),
                AccountStatusCallback(cont)
            )
        }
    }

    /**
     * Needs no SDK token, only the opetService call.
     */
    suspend fun generateOrderNumber(): String = opetService.getOrderNumber().orderNo

    suspend fun getCards(): List<MasterPass.Card> {
        val token = requestToken()
        return suspendCancellableCoroutine { cont ->
            service.getCards(
                token,
                randomNumber(this),
                GetCardsCallback(cont)
            )
        }
    }

    /**
     * Resolves to the verification step the SDK asks for, not to a linked state.
     */
    suspend fun linkAccount(): MasterPass.VerificationType {
        val token = requestToken()
        return suspendCancellableCoroutine { cont ->
            service.linkCardToClient(
                token,
                randomNumber(this),
                LinkAccountCallback(this, cont)
            )
        }
    }

    /**
     * The SDK takes the amount in hundredths as an Int. For example, 19.99 × 100 gives about
     * 1998.9999999, which roundToInt turns into 1999. A NaN amount makes roundToInt throw before
     * the SDK is called.
     */
    suspend fun purchase(amount: Double, orderNumber: String?, cardId: String): MasterPass.Result {
        val token = requestToken()
        return suspendCancellableCoroutine { cont ->
            service.purchase(
                token,
                cardId,
                (amount * 100).roundToInt(),
                orderNumber,
                randomNumber(this),
                PurchaseCallback(cont, this)
            )
        }
    }

    /**
     * The form's fields go to the SDK in the order its registerCard signature expects, with the
     * random number placed between the holder name and the alias.
     */
    suspend fun registerCard(card: CardForm): MasterPass.Result {
        val token = requestToken()
        return suspendCancellableCoroutine { cont ->
            service.registerCard(
                token,
                card.cardNumber,
                card.expiryDate,
                card.cvv,
                card.cardHolderName,
                randomNumber(this),
                card.cardAlias,
                card.phoneNumber,
                card.actionType,
                RegisterCardCallback(cont, this)
            )
        }
    }

    /**
     * One token serves all deletions. Cards are deleted one after another, each awaited before the
     * next starts. A failure throws and skips the rest, while earlier cards stay deleted. An empty
     * array still requests a token.
     */
    suspend fun removeCards(cardIds: Array<String>) {
        val token = requestToken()
        for (cardId in cardIds) {
            suspendCancellableCoroutine<Unit> { cont ->
                service.deleteCard(
                    token,
                    cardId,
                    randomNumber(this),
                    DeleteCardCallback(cont)
                )
            }
        }
    }

    // Tries to get the token up to [count] times, waiting [timeout] ms after each failure.
    suspend fun getToken(count: Int, timeout: Long): String {
        // With count 0 no attempt is made and the method throws straight away.
        repeat(count) {
            try {
                return opetService.getMasterPassToken(accountId, sessionKey).token
            } catch (e: Throwable) {
                // Cancellation is rethrown so the caller's coroutine stops instead of retrying.
                if (e is CancellationException) {
                    throw e
                } else {
                    // The delay also follows the last failed attempt, so requestToken's 5 × 1000
                    // can wait about five seconds before it gives up.
                    delay(timeout)
                }
            }
        }
        // Reached only after every attempt has thrown.
        throw MasterPassException.RequestTokenError
    }

    suspend fun requestToken(): String {
        // A blank token that comes back without an exception is not retried. It is rejected here
        // with the same error that getToken throws after it has exhausted its retries.
        return getToken(5, 1000).takeIf { it.isNotBlank() }?.also {
            service.setLastToken(it)
        } ?: throw MasterPassException.RequestTokenError
    }

    private class AccountStatusCallback(
        private val cont: Continuation<MasterPass.AccountStatus>
    ) : CheckMasterPassListener {

        /**
         * linkedToClient is checked first, so an account that is both linked and existing reports
         * Linked.
         */
        override fun onSuccess(result: CheckMasterPassResult) = cont.resume(
            when {
                result.linkedToClient -> MasterPass.AccountStatus.Linked
                result.accountExists -> MasterPass.AccountStatus.Unlinked
                else -> MasterPass.AccountStatus.NoAccount
            }
        )

        /**
         * Both error paths carry the SDK's description text: errorDesc for internal errors and
         * responseDesc for service errors.
         */
        override fun onInternalError(error: InternalError) =
            cont.resumeWithException(MasterPassException.CheckAccountStatusError(error.errorDesc))

        override fun onServiceError(error: ServiceError) =
            cont.resumeWithException(MasterPassException.CheckAccountStatusError(error.responseDesc))
    }

    private class GetCardsCallback(
        private val cont: Continuation<List<MasterPass.Card>>
    ) :
        GetCardsListener {
        override fun onInternalError(error: InternalError) {
            cont.resumeWithException(
                MasterPassException.GetCardsError(
                    error.errorDesc
                )
            )
        }

        override fun onServiceError(error: ServiceError) {
            cont.resumeWithException(
                MasterPassException.GetCardsError(
                    error.responseDesc
                )
            )
        }

        /**
         * Copies each SDK card field by field, keeping the SDK's order; an empty card list resumes
         * with an empty list.
         */
        override fun onSuccess(result: GetCardsResult) {
            cont.resume(
                result.cards.map {
                    MasterPass.Card(
                        name = it.name,
                        maskedPan = it.maskedPan,
                        isMasterPassMember = it.isMasterPassMember,
                        cardStatus = it.cardStatus,
                        bankIca = it.bankIca,
                        value2 = it.value2,
                        loyaltyCode = it.loyaltyCode,
                        promtCpin = it.promtCpin,
                        productName = it.productName,
                        uniqueId = it.uniqueId,
                        eftCode = it.eftCode
                    )
                }
            )
        }

    }

    private class LinkAccountCallback(
        private val manager: MasterPassManager,
        private val cont: Continuation<MasterPass.VerificationType>
    ) : LinkCardToClientListener {
        /**
         * The SDK's error details are dropped, so every linking failure produces the same
         * message-less LinkAccountError.
         */
        override fun onInternalError(error: InternalError?) {
            cont.resumeWithException(
                MasterPassException.LinkAccountError()
            )
        }

        override fun onServiceError(error: ServiceError?) {
            cont.resumeWithException(
                MasterPassException.LinkAccountError()
            )
        }

        /**
         * A response code that no VerificationType knows is treated as a failure rather than as
         * success.
         */
        override fun onVerifyUser(result: ServiceResult) {
            findVerificationType(manager, result)?.also {
                cont.resume(it)
            } ?: run {
                cont.resumeWithException(
                    MasterPassException.LinkAccountError()
                )
            }
        }

    }

    private class PurchaseCallback(
        private val cont: Continuation<MasterPass.Result>,
        private val manager: MasterPassManager
    ) :
        PurchaseListener {

        /**
         * A verification request ends this call with Verify; the purchase is not finished until
         * that verification is done.
         */
        override fun onVerifyUser(result: ServiceResult) {
            findVerificationType(manager, result)?.also {
                cont.resume(MasterPass.Result.Verify(it))
            } ?: run {
                cont.resumeWithException(
                    MasterPassException.PurchaseError()
                )
            }
        }

        override fun onInternalError(error: InternalError) {
            cont.resumeWithException(
                MasterPassException.PurchaseError(
                    error.errorDesc
                )
            )
        }

        override fun onServiceError(error: ServiceError) {
            cont.resumeWithException(
                MasterPassException.PurchaseError(
                    error.responseDesc
                )
            )
        }

        /**
         * The SDK's purchase token is passed back as the successful result.
         */
        override fun onSuccess(data: PurchaseResult) {
            cont.resume(MasterPass.Result.Success(data.token))
        }
    }

    private class RegisterCardCallback(
        private val cont: Continuation<MasterPass.Result>,
        private val manager: MasterPassManager
    ) : RegisterCardListener {
        override fun onInternalError(error: InternalError) {
            cont.resumeWithException(
                MasterPassException.RegisterCardError(
                    error.errorDesc
                )
            )
        }

        override fun onServiceError(error: ServiceError) {
            cont.resumeWithException(
                MasterPassException.RegisterCardError(
                    error.responseDesc
                )
            )
        }

        /**
         * As with purchase, success carries the token returned by the SDK.
         */
        override fun onSuccess(result: RegisterCardResult) {
            cont.resume(MasterPass.Result.Success(result.token))
        }

        /**
         * Resumes with Verify when the response code maps to a known verification type, otherwise
         * fails with a registration error.
         */
        override fun onVerifyUser(result: ServiceResult) {
            findVerificationType(manager, result)?.also {
                cont.resume(MasterPass.Result.Verify(it))
            } ?: run {
                // The only detail in the error message is the numeric response code turned into a
                // string.
                cont.resumeWithException(
                    MasterPassException.RegisterCardError(
                        "${result.responseCode}"
                    )
                )
            }
        }

    }

    private class DeleteCardCallback(
        private val cont: Continuation<Unit>
    ) : DeleteCardListener {

        override fun onInternalError(error: InternalError) {
            cont.resumeWithException(
                MasterPassException.DeleteCardError(
                    error.errorDesc
                )
            )
        }

        override fun onServiceError(error: ServiceError) {
            cont.resumeWithException(
                MasterPassException.DeleteCardError(
                    error.responseDesc
                )
            )
        }

        /**
         * Deletion returns nothing useful, so the coroutine simply resumes and removeCards moves
         * on to the next id.
         */
        override fun onSuccess(result: DeleteCardResult) {
            cont.resume(Unit)
        }

    }

}
