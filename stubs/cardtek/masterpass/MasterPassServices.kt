// Stand-in for MasterPass's client (cardtek.masterpass.MasterPassServices): a card wallet kept in memory
// for each phone number (msisdn). Calls need a token (the one passed or the last one set). A card is
// registered when its number passes the Luhn check, its expiry date is a valid future MMYY and its CVV
// has 3 or 4 digits; a purchase needs a registered card and a positive amount, and then waits until a test
// settles it (settlePurchase: paid or declined); linking the wallet to the client sends a one-time code to
// the phone (response code 5008, the code in lastSms), which validateTransaction accepts only as sent.
// Other answers are given at once.
package cardtek.masterpass

import android.content.Context
import cardtek.masterpass.attributes.MasterPassEditText
import cardtek.masterpass.attributes.MasterPassWebView
import cardtek.masterpass.interfaces.CheckMasterPassListener
import cardtek.masterpass.interfaces.DeleteCardListener
import cardtek.masterpass.interfaces.GetCardsListener
import cardtek.masterpass.interfaces.LinkCardToClientListener
import cardtek.masterpass.interfaces.PurchaseListener
import cardtek.masterpass.interfaces.RegisterCardListener
import cardtek.masterpass.interfaces.ValidateTransactionListener
import cardtek.masterpass.response.InternalError
import cardtek.masterpass.response.ServiceError
import cardtek.masterpass.response.ServiceResult
import cardtek.masterpass.results.CheckMasterPassResult
import cardtek.masterpass.results.DeleteCardResult
import cardtek.masterpass.results.GetCardsResult
import cardtek.masterpass.results.MasterPassCard
import cardtek.masterpass.results.PurchaseResult
import cardtek.masterpass.results.RegisterCardResult
import cardtek.masterpass.results.ValidateTransactionResult
import java.security.SecureRandom
import java.util.Calendar
import java.util.UUID

class MasterPassServices @JvmOverloads constructor(context: Context, private var msisdn: String = "") {
    private class Wallet {
        val cards = LinkedHashMap<String, MasterPassCard>()
        var linked = false
        var pendingLink = false
        /** The codes sent to this phone, last one last: its inbox. */
        val inbox = mutableListOf<String>()
    }

    private var lastToken = ""
    private val purchases = java.util.Collections.synchronizedMap(LinkedHashMap<String, PurchaseListener>())

    fun setMsisdn(msisdn: String) { this.msisdn = msisdn }

    fun setLastToken(token: String) { lastToken = token }

    fun checkMasterPass(token: String?, referenceNo: String?, listener: CheckMasterPassListener) {
        if (!authorized(token) { listener.onInternalError(it) }) return
        val wallet = wallets[msisdn]
        listener.onSuccess(CheckMasterPassResult(wallet != null && wallet.cards.isNotEmpty(), wallet?.linked == true, wallet?.cards?.size ?: 0))
    }

    fun getCards(token: String?, referenceNo: String?, listener: GetCardsListener) {
        if (!authorized(token) { listener.onInternalError(it) }) return
        listener.onSuccess(GetCardsResult(wallet().cards.values.toList()))
    }

    fun linkCardToClient(token: String?, referenceNo: String?, listener: LinkCardToClientListener) {
        if (!authorized(token) { listener.onInternalError(it) }) return
        val wallet = wallets[msisdn]
        if (wallet == null || wallet.cards.isEmpty()) return listener.onServiceError(ServiceError("1078", "No MasterPass account for $msisdn"))
        wallet.pendingLink = true
        wallet.inbox += (100_000 + SecureRandom().nextInt(900_000)).toString()
        listener.onVerifyUser(ServiceResult(OTP_PHONE, "Enter the code sent to $msisdn", null))
    }

    fun purchase(token: String?, cardName: String, amount: Int, orderNo: String?, referenceNo: String?, listener: PurchaseListener) {
        if (!authorized(token) { listener.onInternalError(it) }) return
        when {
            amount <= 0 -> listener.onInternalError(InternalError("amount", "Amount must be positive"))
            cardName !in wallet().cards -> listener.onServiceError(ServiceError("1033", "No card named $cardName"))
            else -> purchases[orderNo.orEmpty()] = listener
        }
    }

    /** The order numbers of the purchases that wait to be settled, oldest first. */
    fun pendingPurchases(): List<String> = purchases.keys.toList()

    /** Ends a purchase's wait: paid, it answers the payment token; else the bank's decline. */
    fun settlePurchase(orderNo: String, paid: Boolean) {
        val listener = purchases.remove(orderNo) ?: error("No purchase $orderNo waits")
        if (paid) listener.onSuccess(PurchaseResult(UUID.randomUUID().toString()))
        else listener.onServiceError(ServiceError("1051", "Payment declined"))
    }

    /** The last code sent to [msisdn]'s phone, if any. */
    fun lastSms(msisdn: String): String? = wallets[msisdn]?.inbox?.lastOrNull()

    fun registerCard(
        token: String?,
        cardNumber: MasterPassEditText,
        expiryDate: String,
        cvv: MasterPassEditText,
        cardHolderName: String?,
        referenceNo: String?,
        cardAlias: String,
        phoneNumber: String?,
        actionType: String?,
        listener: RegisterCardListener,
    ) {
        if (!authorized(token) { listener.onInternalError(it) }) return
        val number = cardNumber.value()
        val error = when {
            !luhn(number) -> "Invalid card number"
            !validExpiry(expiryDate.filter(Char::isDigit)) -> "Invalid expiry date"
            !Regex("\\d{3,4}").matches(cvv.value()) -> "Invalid CVV"
            cardAlias.isBlank() -> "Card name is empty"
            cardAlias in wallet().cards -> "A card named $cardAlias exists"
            else -> null
        }
        if (error != null) return listener.onInternalError(InternalError("validation", error))
        val masked = number.take(6) + "*".repeat(number.length - 10) + number.takeLast(4)
        wallet().cards[cardAlias] = MasterPassCard(cardAlias, masked, "Y", "1", "", "", "", "N", productName(number), UUID.randomUUID().toString(), "")
        listener.onSuccess(RegisterCardResult(UUID.randomUUID().toString()))
    }

    fun deleteCard(token: String?, cardName: String, referenceNo: String?, listener: DeleteCardListener) {
        if (!authorized(token) { listener.onInternalError(it) }) return
        if (wallet().cards.remove(cardName) == null) listener.onServiceError(ServiceError("1033", "No card named $cardName"))
        else listener.onSuccess(DeleteCardResult(UUID.randomUUID().toString()))
    }

    fun validateTransaction(code: MasterPassEditText, referenceNo: String?, listener: ValidateTransactionListener) {
        val wallet = wallets[msisdn]
        when {
            wallet == null || !wallet.pendingLink -> listener.onInternalError(InternalError("state", "No transaction to validate"))
            code.value() != wallet.inbox.lastOrNull() -> listener.onServiceError(ServiceError("5012", "Invalid code"))
            else -> {
                wallet.pendingLink = false
                wallet.linked = true
                listener.onSuccess(ValidateTransactionResult(UUID.randomUUID().toString()))
            }
        }
    }

    /** No transaction of the stand-in needs 3-D Secure, so there is none to validate. */
    fun validateTransaction3D(webView: MasterPassWebView, listener: ValidateTransactionListener) =
        listener.onInternalError(InternalError("state", "No 3-D Secure transaction to validate"))

    private fun authorized(token: String?, fail: (InternalError) -> Unit): Boolean {
        if (!token.isNullOrBlank() || lastToken.isNotBlank()) return true
        fail(InternalError("token", "Token is missing"))
        return false
    }

    private fun wallet() = wallets.getOrPut(msisdn) { Wallet() }

    private companion object {
        const val OTP_PHONE = "5008"
        val wallets = HashMap<String, Wallet>()

        fun luhn(number: String): Boolean {
            if (!Regex("\\d{12,19}").matches(number)) return false
            return number.reversed().mapIndexed { i, c ->
                val d = c - '0'
                if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
            }.sum() % 10 == 0
        }

        fun validExpiry(mmyy: String): Boolean {
            if (mmyy.length != 4) return false
            val month = mmyy.take(2).toInt()
            val year = 2000 + mmyy.takeLast(2).toInt()
            val now = Calendar.getInstance()
            return month in 1..12 && (year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1))
        }

        fun productName(number: String) = when {
            number.startsWith("4") -> "Visa"
            number.startsWith("5") || number.startsWith("2") -> "MasterCard"
            number.startsWith("35") -> "JCB"
            number.startsWith("6") -> "Maestro"
            else -> "Card"
        }
    }
}
