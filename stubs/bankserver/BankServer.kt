/*
 * Stand-in for the bank backend (the server behind the bank SDK's Api, com.yandex.bank.sdk.network).
 * A plain HTTP server on this machine: it keeps each signed-in user's (X-Uid header) account and
 * what is paid into it, and answers the SDK's calls from that. Point the SDK at it with the system
 * property "bank.sdk.url" (see sdkenvironment.SdkEnvironment).
 */
package bankserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

class BankServer private constructor(private val server: HttpServer) : AutoCloseable {

    private class Account(val agreementId: String, var balance: BigDecimal, val currency: String = "RUB") {
        /** The account's number: the ruble-account prefix and the agreement's digits. */
        val number: String = "40817810" + agreementId.filter(Char::isDigit).padStart(12, '0')

        /** The operations on the account by id, oldest first. */
        val transactions = LinkedHashMap<String, Transaction>()

        /** The merchants' QR subscriptions the user pays from the account: merchant by subscription id. */
        val subscriptions = LinkedHashMap<String, String>()

        /** The user's cards by id, each with whether it is bound to the user's payment account. */
        val cards = LinkedHashMap<String, Card>()

        /** The cashback promos offered to the account by id. */
        val promos = LinkedHashMap<String, Promo>()

        /** The user's cards in other banks that top the account up, by id. */
        val paymentCards = LinkedHashMap<String, PaymentCard>()

        /** The account's auto top-up, once the user saved one. */
        var autoTopup: AutoTopup? = null
    }

    /**
     * An auto top-up [id]: [amount] paid in from the card [paymentMethodId] when the balance falls below [threshold]
     * (type BALANCE_THRESHOLD), or up to [amount] (UP_TO_BALANCE, no threshold).
     */
    data class AutoTopup(val id: String, val type: String, val amount: BigDecimal, val threshold: BigDecimal?, val paymentMethodId: String)

    /** The requests that saved auto top-ups, each with the card it pays from. */
    private val autoTopupRequests = ConcurrentHashMap<String, PaymentCard>()

    /** A card of another bank; its bank [declines] every charge, or none, and [checks3ds] each on its 3-D Secure page, or none. */
    private class PaymentCard(val id: String, val title: String, val declines: Boolean) {
        var checks3ds = false
    }

    /**
     * A top-up of [amount] into [account], paid with the purchase [token]: CREATED, PROCESSING once paid with a card,
     * then SUCCESS (the money is on the account) or FAILED when the card's bank declines.
     */
    private class TopupPayment(val id: String, val token: String, val account: Account, val amount: BigDecimal) {
        var status = "CREATED"
        var card: PaymentCard? = null
        var message: String? = null

        /** The 3-D Secure check of a card its bank checks: PENDING until the payer answers its page, then CONFIRMED or DECLINED. */
        var check: String? = null
    }

    private val topupPayments = ConcurrentHashMap<String, TopupPayment>()

    /**
     * A merchant's SBP code: a payment (of [amount], or of what the payer types) or a [subscription] request. While the
     * payment system still looks it up ([lookupReads] reads), it is answered as in progress.
     */
    private class QrCode(val merchant: String, val amount: BigDecimal?, val subscription: Boolean, var lookupReads: Int)

    /** The merchants' codes by link. */
    private val qrCodes = ConcurrentHashMap<String, QrCode>()

    /** The QR payments made, by id: how each went. */
    private val qrPayments = ConcurrentHashMap<String, JSONObject>()

    private val qrPaymentCount = java.util.concurrent.atomic.AtomicInteger()

    /** Top-ups by the idempotency token they were created with, so a repeated create returns the same one. */
    private val topupPaymentsByToken = ConcurrentHashMap<String, TopupPayment>()

    /** A cashback promo: up to [maxCategories] of its categories (title by id) are chosen by the user. */
    private class Promo(val id: String, val title: String, val maxCategories: Int, val categories: Map<String, String>) {
        val chosen = LinkedHashSet<String>()
    }

    private class Transaction(val id: String, val title: String, val amount: BigDecimal)

    private class Card(val id: String, var boundToTrust: Boolean = false) {
        var pin: String? = null

        /** The card's requisites, drawn when it is issued: a 16-digit number, its CVV and expiry (MM/YY, in four years). */
        val number = "2200" + (1..12).map { random.nextInt(10) }.joinToString("")
        val cvv = (1..3).map { random.nextInt(10) }.joinToString("")
        val expiry = LocalDate.now().plusYears(4).let { "%02d/%02d".format(it.monthValue, it.year % 100) }

        /** ACTIVE, BLOCKED (frozen) or DELETED; a deleted card stays deleted. A card sent by post is NOT_ACTIVATED until claimed. */
        var status = "ACTIVE"

        /** The spending limit of each period, and the period last changed. */
        val limits = CARD_LIMITS.mapValuesTo(LinkedHashMap()) { it.value.first }
        var selectedLimit = CARD_LIMITS.keys.first()
    }

    /** An application for a new card: issued or refused once the user submits it. */
    private class Application(val id: String, val uid: Long, val agreementId: String) {
        var submitted = false
        var cardId: String? = null
    }

    private val applications = ConcurrentHashMap<String, Application>()

    /** A second-factor check of [uid]: the code last sent for it, the wrong tries left, and the token a right code gave. */
    private class Track(val id: String, val uid: Long) {
        var code: String? = null
        var attemptsLeft = CODE_ATTEMPTS
        var token: String? = null
    }

    private val tracks = ConcurrentHashMap<String, Track>()

    /** The last code sent to each user by SMS. */
    val sentCodes = ConcurrentHashMap<Long, String>()

    /** Users with no bank account yet: the SDK's session sends them to registration. */
    private val unregistered = ConcurrentHashMap.newKeySet<Long>()

    /** A registration of [uid]: the phone the code went to, the code, wrong tries left, and whether the code was right. */
    private class Registration(val id: String, val uid: Long) {
        var phone: String? = null
        var code: String? = null
        var attemptsLeft = CODE_ATTEMPTS
        var confirmed = false
        /** PROCESSING until [decideRegistration]: SUCCESS or FAILED with [reason]. */
        var status = "PROCESSING"
        var reason = ""
    }

    private val registrations = ConcurrentHashMap<String, Registration>()

    /** Makes [uid] a user with no bank account. */
    fun addUnregisteredUser(uid: Long) {
        unregistered.add(uid)
    }

    /** Decides [uid]'s confirmed registration: an approved user becomes a client, a refused one is told [reason]. */
    fun decideRegistration(uid: Long, approved: Boolean, reason: String = "") = synchronized(this) {
        registrations.values.last { it.uid == uid && it.confirmed }.apply { status = if (approved) "SUCCESS" else "FAILED"; this.reason = reason }
        if (approved) unregistered.remove(uid)
    }

    /** The phone [uid] confirmed for a registration, if any. */
    fun confirmedPhone(uid: Long): String? = registrations.values.firstOrNull { it.uid == uid && it.confirmed }?.phone

    /**
     * A change of [uid]'s phone to [phone], asked of the bank outside the SDK (through support): PROCESSING for its
     * first status read, then SUCCESS (the number is the user's) or FAILED when another user holds [phone].
     */
    private class PhoneChange(val id: String, val uid: Long, val phone: String) {
        var status = "PROCESSING"
        var reads = 0
    }

    private val phoneChanges = ConcurrentHashMap<String, PhoneChange>()

    /** Each user's phone as a change set it; before any change, the phone their registration confirmed. */
    private val phones = ConcurrentHashMap<Long, String>()

    fun phoneOf(uid: Long): String? = phones[uid] ?: confirmedPhone(uid)

    fun setPhone(uid: Long, phone: String) {
        phones[uid] = phone
    }

    /** [uid] asks to change their phone to [phone]; until the change is decided the SDK's session follows it. */
    fun requestPhoneChange(uid: Long, phone: String): String = synchronized(this) {
        PhoneChange("phone-change-$uid-${phoneChanges.size + 1}", uid, phone).also { phoneChanges[it.id] = it }.id
    }

    /**
     * A simplified identification of [uid]: its [form] (the draft, then what was sent), and once sent its status:
     * PROCESSING for its first read, then SUCCESS, or FAILED with [reason] when the bank's checks refuse the data.
     */
    private class SimplifiedId(val id: String, val uid: Long) {
        var form = JSONObject()
        var status: String? = null
        var reason = ""
        var reads = 0
    }

    private val simplifiedIds = ConcurrentHashMap<String, SimplifiedId>()

    /** The clients a simplified identification identified; any other client (a registration's too) is ANONYMOUS. */
    private val identified = ConcurrentHashMap.newKeySet<Long>()

    /** The form [uid] last saved or sent for simplified identification. */
    fun simplifiedIdForm(uid: Long): JSONObject? = simplifiedIds.values.lastOrNull { it.uid == uid }?.form

    /** The tax office's register as the bank reads it: each taxpayer's number by passport number and surname. */
    private val taxpayers = ConcurrentHashMap<Pair<String, String>, String>()

    fun addTaxpayer(passportNumber: String, lastName: String, inn: String) {
        taxpayers[passportNumber to lastName.lowercase()] = inn
    }

    /** Why the bank refuses [form], or null: a passport number of 10 digits, a birthday of someone 14 or older, an INN of 12 or SNILS of 11 digits. */
    private fun simplifiedIdRefusal(form: JSONObject): String? {
        val birthday = runCatching { LocalDate.parse(form.optString("birthday")) }.getOrNull()
        return when {
            form.optString("last_name").isBlank() || form.optString("first_name").isBlank() -> "Укажите фамилию и имя"
            !Regex("\\d{10}").matches(form.optString("passport_number")) -> "Паспорт не найден"
            birthday == null || birthday.plusYears(14).isAfter(LocalDate.now()) -> "Паспорт выдают с 14 лет"
            form.optString("inn_or_snils").length !in 11..12 -> "Укажите ИНН или СНИЛС"
            else -> null
        }
    }

    /** The ESIA identification sessions started, by id, with the user who started each. */
    val esiaSessions = ConcurrentHashMap<String, Long>()

    /** Applications by the idempotency token they were created with, so a repeated create returns the same one. */
    private val applicationsByToken = ConcurrentHashMap<String, Application>()

    private val accounts = ConcurrentHashMap<Long, Account>()

    /** A transfer by phone (SBP) from [account], or a pull into it (me2me): drafted with its limits, offered at an amount, then sent. */
    private class Transfer(val id: String, val account: Account) {
        /** The receiver's phone, as the bank list for it was asked; a pull (me2me) is the user's own. */
        var phone: String? = null
        /** Whether this is a pull into the account from the user's own account at [bankId] (me2me), not a transfer out. */
        var me2me = false
        var bankId: String? = null
        var offerId: String? = null
        var amount: BigDecimal? = null
        var comment: String? = null
        var status: String? = null
        /** The asks of its status a sent transfer stays PROCESSING for before it is settled. */
        var holdReads = 0
    }

    /** The asks of its status each transfer sent from now on stays PROCESSING for; the money leaves when it is settled. */
    @Volatile var transferHoldReads = 0

    /** Takes [amount] from the account of [uid], as a purchase with its card would; the purchase is a transaction. */
    fun withdraw(uid: Long, amount: BigDecimal) = synchronized(this) {
        val account = account(uid)
        account.balance -= amount
        val id = "tx-${transactionCount.incrementAndGet()}"
        account.transactions[id] = Transaction(id, "Покупка", amount.negate())
    }

    /** Settles [transfer] against the balance it finds: sent if the account holds its amount (a pull: if it stays under the largest balance), else refused. */
    private fun settle(transfer: Transfer) = synchronized(this) {
        val amount = transfer.amount!!
        if (transfer.me2me) {
            transfer.status = if (transfer.account.balance + amount > MAX_BALANCE) "FAILED" else "SUCCESS"
            if (transfer.status == "SUCCESS") {
                transfer.account.balance += amount
                transfer.account.transactions[transfer.id] = Transaction(transfer.id, "Пополнение из ${SBP_BANKS[transfer.bankId]}", amount)
            }
            return@synchronized
        }
        transfer.status = if (amount > transfer.account.balance) "FAILED" else "SUCCESS"
        if (transfer.status == "SUCCESS") {
            transfer.account.balance -= amount
            val id = "tx-${transactionCount.incrementAndGet()}"
            transfer.account.transactions[id] = Transaction(id, "Перевод по номеру телефона", amount.negate())
        }
    }

    private val transfers = ConcurrentHashMap<String, Transfer>()
    private val transferCount = java.util.concurrent.atomic.AtomicInteger()

    /** The SBP banks at which each phone's owner has an account, and the owner's name, by phone. */
    private val phoneBanks = ConcurrentHashMap<String, Pair<String, List<String>>>()

    /** Gives [name], the owner of [phone], accounts at the SBP banks [bankIds]. */
    fun addPhone(phone: String, name: String, vararg bankIds: String) {
        phoneBanks[phone] = name to bankIds.toList()
    }

    /** The SBP banks, those where [phone] has an account first. */
    private fun banksOf(phone: String?): JSONObject {
        val own = phoneBanks[phone]?.second.orEmpty()
        return JSONObject().put("banks", JSONArray((own + (SBP_BANKS.keys - own.toSet())).map { JSONObject().put("bank_id", it).put("title", SBP_BANKS.getValue(it)) }))
    }

    /** The name of [phone]'s owner if the owner has an account at [bankId]. */
    private fun ownerAt(phone: String?, bankId: String) = phoneBanks[phone]?.takeIf { bankId in it.second }?.first

    /** The transfers sent from [uid]'s account: amount and comment, oldest first. */
    fun sentTransfers(uid: Long): List<Pair<BigDecimal, String?>> = synchronized(this) {
        transfers.values.filter { it.account === accounts[uid] && it.status != null && !it.me2me }.sortedBy { it.id.removePrefix("transfer-").toInt() }.map { it.amount!! to it.comment }
    }

    private val transactionCount = java.util.concurrent.atomic.AtomicInteger()

    private val offerRequests = java.util.concurrent.atomic.AtomicInteger()

    /** The offers (id to title and link) recommended to each user on the products screen. */
    private val offers = ConcurrentHashMap<Long, LinkedHashMap<String, Pair<String, String>>>()

    /** Recommends [uid] the offer [offerId], a row reading [title] that opens [action], on the products screen. */
    fun putOffer(uid: Long, offerId: String, title: String, action: String) {
        synchronized(this) { offers.getOrPut(uid) { LinkedHashMap() }[offerId] = title to action }
    }

    /** The server's notifications each user has read, by user. */
    val readEvents = ConcurrentHashMap<Long, MutableSet<String>>()

    /** The full-screen banners (event id to link) the products screen shows each user until the user has read them. */
    private val fullScreens = ConcurrentHashMap<Long, MutableMap<String, String>>()

    /** Shows [uid] the full-screen banner [eventId], which opens [action], on the products screen until it is read. */
    fun putFullScreen(uid: Long, eventId: String, action: String) {
        fullScreens.getOrPut(uid) { ConcurrentHashMap() }[eventId] = action
    }

    /** Paths whose calls the server hangs up on unanswered, as a lost connection does. */
    val dropped: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The address to give the SDK, e.g. "http://localhost:40123/". */
    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /** Pays [amount] into the account of [uid], opening the account first if it has none; the top-up is a transaction. */
    fun deposit(uid: Long, amount: BigDecimal) {
        synchronized(this) {
            val account = account(uid)
            account.balance += amount
            val id = "tx-${transactionCount.incrementAndGet()}"
            account.transactions[id] = Transaction(id, "Пополнение", amount)
        }
    }

    /** Gives [uid] a card [id] of another bank, shown as [title], to top the account up from; its bank [declines] charges or not. */
    fun addPaymentCard(uid: Long, id: String, title: String, declines: Boolean = false) {
        synchronized(this) { account(uid).paymentCards[id] = PaymentCard(id, title, declines) }
    }

    /** Has the bank of [uid]'s card [cardId] (see [addPaymentCard]) check each charge on its 3-D Secure page. */
    fun putCheck3ds(uid: Long, cardId: String) {
        synchronized(this) { account(uid).paymentCards.getValue(cardId).checks3ds = true }
    }

    /** What the payer does on the 3-D Secure page [url] of a charge: confirms it, or declines it. */
    fun confirm3ds(url: String, confirmed: Boolean = true) {
        synchronized(this) { topupPayments[url.substringAfterLast('/')]?.takeIf { it.check == "PENDING" }?.check = if (confirmed) "CONFIRMED" else "DECLINED" }
    }

    /** Charges a top-up of [amount] to [uid]'s card [cardId] (see [addPaymentCard]); it settles on its next status call. */
    fun chargeTopup(uid: Long, amount: BigDecimal, cardId: String) = synchronized(this) {
        val account = account(uid)
        val id = "topup-${topupPayments.size + 1}"
        topupPayments[id] = TopupPayment(id, "purchase-$id", account, amount).apply { card = account.paymentCards.getValue(cardId); status = "PROCESSING" }
    }

    /** The auto top-up of [uid]'s account, if one was saved. */
    fun autoTopup(uid: Long): AutoTopup? = synchronized(this) { accounts[uid]?.autoTopup }

    /** The balance of [uid]'s account. */
    fun balance(uid: Long): BigDecimal = synchronized(this) { account(uid).balance }

    /** The ids of the transactions of [uid], oldest first. */
    fun transactions(uid: Long): List<String> = synchronized(this) { accounts[uid]?.transactions?.keys?.toList().orEmpty() }

    /** Subscribes the account of [uid] to QR payments of [merchant] under [id]. */
    fun addSubscription(uid: Long, id: String, merchant: String) {
        synchronized(this) { account(uid).subscriptions[id] = merchant }
    }

    /**
     * Registers the merchant's SBP code [link]: a payment of [amount] (any when null), or a subscription request; its
     * first [lookupReads] reads find it still being looked up.
     */
    fun addQrCode(link: String, merchant: String, amount: BigDecimal? = null, subscription: Boolean = false, lookupReads: Int = 0) {
        qrCodes[link] = QrCode(merchant, amount, subscription, lookupReads)
    }

    /** How many times codes were read. */
    private val qrCodeReadCount = java.util.concurrent.atomic.AtomicInteger()
    val qrCodeReads: Int get() = qrCodeReadCount.get()

    /** The ids of the QR subscriptions of [uid]. */
    fun subscriptions(uid: Long): List<String> = synchronized(this) { accounts[uid]?.subscriptions?.keys?.toList().orEmpty() }

    /** Issues a card with [cardId] to [uid], [frozen] (BLOCKED) or not. */
    fun addCard(uid: Long, cardId: String, frozen: Boolean = false) {
        synchronized(this) { account(uid).cards[cardId] = Card(cardId).apply { if (frozen) status = "BLOCKED" } }
    }

    /**
     * Sends [uid] a card [cardId] by post: it is NOT_ACTIVATED until the user claims it with its number and CVV
     * ([cardRequisites]) on the activation screen.
     */
    fun addCardToActivate(uid: Long, cardId: String) {
        synchronized(this) { account(uid).cards[cardId] = Card(cardId).apply { status = "NOT_ACTIVATED" } }
    }

    /** The number and CVV printed on the card of [uid]. */
    fun cardRequisites(uid: Long, cardId: String): Pair<String, String>? =
        synchronized(this) { accounts[uid]?.cards?.get(cardId)?.let { it.number to it.cvv } }

    /** The status of the card of [uid]: ACTIVE, BLOCKED, DELETED or NOT_ACTIVATED. */
    fun cardStatus(uid: Long, cardId: String): String? = synchronized(this) { accounts[uid]?.cards?.get(cardId)?.status }

    /** The claims of cards by their number and CVV: the card each activated, by application id. */
    private val claims = ConcurrentHashMap<String, String>()

    /** The ids of the cards of [uid] that are not deleted. */
    fun cards(uid: Long): List<String> = synchronized(this) {
        accounts[uid]?.cards?.values?.filter { it.status != "DELETED" }?.map { it.id }.orEmpty()
    }

    /** Whether the card of [uid] is bound to the user's payment account. */
    fun isBoundToTrust(uid: Long, cardId: String): Boolean =
        synchronized(this) { accounts[uid]?.cards?.get(cardId)?.boundToTrust == true }

    /** The PIN set on the card of [uid], if any. */
    fun pin(uid: Long, cardId: String): String? = synchronized(this) { accounts[uid]?.cards?.get(cardId)?.pin }

    /** The spending limit [key] (day_limit, month_limit) of [uid]'s card. */
    fun cardLimit(uid: Long, cardId: String, key: String): BigDecimal? = synchronized(this) { accounts[uid]?.cards?.get(cardId)?.limits?.get(key) }

    /** Offers [uid] a cashback promo [id] in which up to [maxCategories] of [categories] (title by id) may be chosen. */
    fun addCashbackPromo(uid: Long, id: String, title: String, maxCategories: Int, categories: Map<String, String>) {
        synchronized(this) { account(uid).promos[id] = Promo(id, title, maxCategories, categories) }
    }

    /** [uid] has chosen [ids] in promo [id]. */
    fun chooseCategories(uid: Long, id: String, vararg ids: String) {
        synchronized(this) { account(uid).promos.getValue(id).chosen.addAll(ids) }
    }

    /** The categories [uid] chose in promo [id]. */
    fun chosenCategories(uid: Long, id: String): Set<String> = synchronized(this) { accounts[uid]?.promos?.get(id)?.chosen?.toSet().orEmpty() }

    /** A savings account: its name, the money on it and whether that money is locked. */
    private class SavingsAccount(val agreementId: String, var name: String, var balance: BigDecimal, var frozen: Boolean = false) {
        /** The goal: the sum to save and the title it was given. */
        var goal: Pair<String, String>? = null
    }

    /** Each user's open savings accounts by agreement. */
    private val savings = ConcurrentHashMap<Long, LinkedHashMap<String, SavingsAccount>>()

    /** Opens [uid] a savings account [agreementId] named [name] holding [balance]. */
    fun addSavingsAccount(uid: Long, agreementId: String, name: String, balance: BigDecimal = BigDecimal.ZERO) {
        synchronized(this) { savings.getOrPut(uid) { LinkedHashMap() }[agreementId] = SavingsAccount(agreementId, name, balance) }
    }

    /** A savings account's opening of [tariff] asked by [uid]: read in progress a few times, then done or refused. */
    private class SavingsOpening(val id: String, val uid: Long, val tariff: String) {
        var reads = 0
        var agreementId: String? = null
    }

    /** The savings accounts' openings by request id, and by the idempotency token each was asked with. */
    private val savingsOpenings = ConcurrentHashMap<String, SavingsOpening>()
    private val savingsOpeningsByToken = ConcurrentHashMap<String, SavingsOpening>()
    private val savingsOpeningCount = java.util.concurrent.atomic.AtomicInteger()

    /** How many savings accounts' openings [uid] asked for. */
    fun savingsOpenings(uid: Long): Int = savingsOpenings.values.count { it.uid == uid }

    /** Whether the money of [uid]'s savings account [agreementId] is locked. */
    fun isSavingsFrozen(uid: Long, agreementId: String): Boolean = synchronized(this) { savings[uid]?.get(agreementId)?.frozen == true }

    /** The goal of [uid]'s savings account [agreementId]: its sum and title; null when it has none. */
    fun savingsGoal(uid: Long, agreementId: String): Pair<String, String>? = synchronized(this) { savings[uid]?.get(agreementId)?.goal }

    /** The names of [uid]'s open savings accounts by agreement. */
    fun savingsAccounts(uid: Long): Map<String, String> = synchronized(this) { savings[uid]?.mapValues { it.value.name }.orEmpty() }

    /** The accounts of other banks bound to each user's account through SBP: bank by SBP account id, by user. */
    private val sbpAccounts = ConcurrentHashMap<Long, LinkedHashMap<String, String>>()

    /** Binds [uid]'s account at [bank] through SBP; answers its SBP account id. */
    fun bindSbpAccount(uid: Long, bank: String): String = synchronized(this) {
        "sbp-${transactionCount.incrementAndGet()}".also { sbpAccounts.getOrPut(uid) { LinkedHashMap() }[it] = bank }
    }

    /** The banks of [uid]'s SBP accounts by id. */
    fun sbpAccounts(uid: Long): Map<String, String> = synchronized(this) { sbpAccounts[uid]?.toMap().orEmpty() }

    /** The stories sets by id: each page's title and its button's link. */
    private val stories = ConcurrentHashMap<String, List<Pair<String, String>>>()

    fun addStories(id: String, vararg pages: Pair<String, String>) {
        stories[id] = pages.toList()
    }

    /** The SBPay app's requests to pay from an account of the user's, by id: the account enrolled into each, once agreed. */
    private val fpsPayIntents = ConcurrentHashMap<String, FpsPayIntent>()

    private class FpsPayIntent {
        @Volatile var agreementId: String? = null
    }

    /** A request [id] of the SBPay app, waiting for the user to enrol an account. */
    fun addFpsPayIntent(id: String) {
        fpsPayIntents[id] = FpsPayIntent()
    }

    /** The account enrolled into the SBPay request [id]; null while none is. */
    fun fpsPayEnrollment(id: String): String? = fpsPayIntents[id]?.agreementId

    /**
     * A pull of [amount] into [uid]'s account that another bank of the user's ([bankId], an SBP bank) asks for: the
     * confirmation the SDK sent for it ([confirmed]: the account and the hmac) and its debit, once sent; the debit
     * settles on its first status read, or fails when it would take the account past its limit.
     */
    private class Me2MePull(val uid: Long, val bankId: String, val amount: BigDecimal) {
        var confirmed: JSONObject? = null
        var transferId: String? = null
        var status = "PROCESSING"
    }

    private val me2mePulls = ConcurrentHashMap<String, Me2MePull>()

    /** The banks that each user lets pull into their account without asking. */
    private val autoPulls = ConcurrentHashMap<Long, MutableSet<String>>()

    fun addMe2MePull(uid: Long, permissionRequestId: String, bankId: String, amount: BigDecimal) {
        me2mePulls[permissionRequestId] = Me2MePull(uid, bankId, amount)
    }

    /** The confirmation the SDK sent for the pull, with how its debit went (status), once sent. */
    fun me2meDebit(permissionRequestId: String): JSONObject? = synchronized(this) {
        me2mePulls[permissionRequestId]?.let { pull -> pull.confirmed?.let { JSONObject(it.toString()).put("status", pull.status) } }
    }

    fun autoPullBanks(uid: Long): Set<String> = autoPulls[uid]?.toSet().orEmpty()

    /** The accounts of [uid] that SBPay may pay from: the main one, then the open savings accounts (id, title, type). */
    private fun fpsPayAccounts(uid: Long): List<Triple<String, String, String>> = synchronized(this) {
        listOf(Triple(account(uid).agreementId, "Счёт", "WALLET")) +
            savings[uid]?.values.orEmpty().map { Triple(it.agreementId, it.name, "SAVINGS") }
    }

    @Synchronized
    private fun account(uid: Long) = accounts.getOrPut(uid) { Account("agreement-$uid", BigDecimal.ZERO) }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString().ifBlank { "{}" }
        if (exchange.requestURI.path in dropped) return
        if (exchange.requestURI.path.startsWith("/3ds/")) return checkPage(exchange, exchange.requestURI.path, body)
        val uid = exchange.requestHeaders.getFirst("X-Uid")?.toLongOrNull()
            ?: return respond(exchange, 401, JSONObject().put("message", "Not authorized"))
        val request = JSONObject(body)
        when (exchange.requestURI.path) {
            "/v1/agreements/get" -> {
                val account = account(uid)
                respond(exchange, 200, JSONObject().put("agreements", JSONArray().put(
                    JSONObject().put("agreement_id", account.agreementId).put("product", "WALLET")
                )))
            }
            // The products screen: the user's account with its balance, which opens the account's transactions; below it
            // a widget of the latest transactions, each opening its details.
            "/v1/products/get_screen" -> {
                val account = account(uid)
                val (balance, hasCards) = synchronized(this) { account.balance to account.cards.values.any { it.status != "DELETED" } }
                val recent = synchronized(this) { account.transactions.values.reversed().take(RECENT_TRANSACTIONS) }
                val amount = "${balance.toPlainString()} ${if (account.currency == "RUB") "₽" else account.currency}"
                val screenItems = JSONArray()
                if (recent.isNotEmpty()) {
                    val rows = JSONArray().put(JSONObject().put("type", "text").put("text", "Операции"))
                    recent.forEach {
                        rows.put(JSONObject().put("type", "text").put("text", "${it.title} ${amountText(account, it)}")
                            .put("action", JSONObject().put("log_id", "transaction").put("url", "bank://screen.open/transaction?id=${it.id}")))
                    }
                    screenItems.put(JSONObject().put("item_type", "widget").put("divkit_data", columnDiv("recent_transactions", rows)))
                }
                val products = JSONArray().put(
                    JSONObject().put("id", "WALLET").put("agreement_id", account.agreementId)
                        .put("title", amount).put("collapsed_title", amount).put("subtitle", "Счёт")
                        .put("action", "bank://screen.open/transactions?agreement_id=${account.agreementId}")
                        .put("bank_card", JSONObject().put("visible", hasCards))
                        .put("button", JSONObject().put("text", "Пополнить").put("action", "bank://screen.open/topup?agreement_id=${account.agreementId}"))
                )
                // The user's savings show as one product, their total, which opens the savings dashboard.
                synchronized(this) { savings[uid]?.values?.takeIf { it.isNotEmpty() }?.fold(BigDecimal.ZERO) { sum, it -> sum + it.balance } }?.let { total ->
                    val savingsAmount = "${total.toPlainString()} ${if (account.currency == "RUB") "₽" else account.currency}"
                    products.put(JSONObject().put("id", "SAVINGS").put("agreement_id", "savings-$uid").put("title", savingsAmount)
                        .put("collapsed_title", savingsAmount).put("subtitle", "Накопления").put("action", "bank://screen.open/savings"))
                }
                // Each account of another bank bound through SBP shows as a product that opens its sheet.
                sbpAccounts(uid).forEach { (id, bank) ->
                    products.put(JSONObject().put("id", "SBP_ACCOUNT").put("title", bank).put("collapsed_title", bank)
                        .put("subtitle", "Счёт в СБП").put("action", "bank://screen.open/sbp_account?id=$id"))
                }
                val unread = JSONArray()
                fullScreens[uid].orEmpty().filterKeys { it !in readEvents[uid].orEmpty() }.forEach { (id, action) ->
                    unread.put(JSONObject().put("id", id).put("action", action))
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("products", products)
                    .put("screen_items", screenItems).put("full_screens", unread)))
            }
            // The offers recommended to the user, each a div row that opens its link; each recommendation has its id.
            "/v1/offers/get_recommended" -> {
                val recommended = JSONArray()
                synchronized(this) { offers[uid]?.toList().orEmpty() }.forEach { (id, offer) ->
                    val row = JSONObject().put("type", "text").put("text", offer.first)
                        .put("action", JSONObject().put("log_id", id).put("url", offer.second))
                    recommended.put(JSONObject().put("offer_id", id).put("divkit_data", columnDiv("offer", JSONArray().put(row))))
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data",
                    JSONObject().put("request_id", "offers-${offerRequests.incrementAndGet()}").put("offers", recommended)))
            }
            "/v1/events/mark_read" -> {
                readEvents.getOrPut(uid) { ConcurrentHashMap.newKeySet() }.add(request.getString("event_id"))
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()))
            }
            "/v1/balance/get" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val balance = synchronized(this) { account.balance }
                respond(exchange, 200, JSONObject().put("balance",
                    JSONObject().put("amount", balance.toPlainString()).put("currency", account.currency)))
            }
            "/v1/cards/bind_to_trust" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown card"))
                synchronized(this) { card.boundToTrust = true }
                respond(exchange, 200, JSONObject())
            }
            "/pci/v2/cards/set_pin" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown card"))
                val pin = request.optString("pin")
                if (pin.length != 4 || !pin.all(Char::isDigit)) {
                    return respond(exchange, 200, JSONObject().put("status", "FAIL")
                        .put("fail_data", JSONObject().put("title", "PIN must be four digits")))
                }
                // A PIN that is set is changed only past a second factor.
                if (synchronized(this) { card.pin } != null) {
                    confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                }
                synchronized(this) { card.pin = pin }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS"))
            }
            // The user's cards that are not deleted, with what the card screen shows of them (the number's last digits).
            "/v1/cards/get_public_info" -> {
                val cards = synchronized(this) { accounts[uid]?.cards?.values?.filter { it.status != "DELETED" }.orEmpty() }
                respond(exchange, 200, JSONObject().put("cards", JSONArray(cards.map {
                    JSONObject().put("card_id", it.id).put("status", it.status).put("last_pan_digits", it.number.takeLast(4))
                        .put("expiry", it.expiry)
                })))
            }
            // The carousel of the user's cards, asked around one of them; each card's settings rows: its PIN (set or
            // change, as the card has one) and the account's requisites.
            "/v1/cards/get_carousel" -> {
                val account = accounts[uid]
                val cards = synchronized(this) { account?.cards?.values?.filter { it.status != "DELETED" }.orEmpty() }
                if (account == null || cards.none { it.id == request.optString("card_id") }) {
                    return respond(exchange, 200, JSONObject().put("status", "FAIL")
                        .put("fail_data", JSONObject().put("title", "Карта не найдена")))
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("cards", JSONArray(cards.map {
                    val pinKey = if (synchronized(this) { it.pin } == null) "set_pin" to "Установить PIN-код" else "change_pin" to "Сменить PIN-код"
                    JSONObject().put("card_id", it.id).put("title", "Карта •••• ${it.number.takeLast(4)}").put("product_type", "WALLET")
                        .put("settings", JSONArray()
                            .put(setting(pinKey.first, pinKey.second, "bank://screen.open/card_pin?card_id=${it.id}"))
                            .put(setting("card_limit", "Лимиты по карте", "bank://screen.open/card_limit?card_id=${it.id}"))
                            .put(setting("account_details", "Реквизиты счёта", "bank://screen.open/account_details?agreement_id=${account.agreementId}")))
                }))))
            }
            // A card's requisites are given only past a second factor: the token of a track the user confirmed, once.
            "/pci/v2/cards/get_details" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }
                    ?.takeIf { it.status != "DELETED" }
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAIL")
                        .put("fail_data", JSONObject().put("title", "Карта не найдена")))
                confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                respond(exchange, 200, JSONObject().put("status", "SUCCESS")
                    .put("data", JSONObject().put("number", card.number).put("cvv", card.cvv)))
            }
            // A card's data for the Mir Pay wallet of the device: its number and expiry for that device and wallet, base64
            // encoded (the stand-in wallet reads it as it is); a frozen or deleted card is not added to a wallet.
            "/pci/v1/cards/mirpay/prepare" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }?.takeIf { it.status == "ACTIVE" }
                    ?: return respond(exchange, 400, JSONObject().put("message", "Карту нельзя добавить в Mir Pay"))
                val data = JSONObject().put("card_id", card.id).put("pan", card.number).put("expiry", card.expiry)
                    .put("device_id", request.optString("device_id")).put("wallet_id", request.optString("wallet_id"))
                respond(exchange, 200, JSONObject().put("card_detail", java.util.Base64.getEncoder().encodeToString(data.toString().toByteArray())))
            }
            // Sends the track's code to its user: a new code, with the tries renewed.
            "/v1/authorization/send_code" -> {
                val track = tracks[request.optString("track_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown track"))
                val code = (1..CODE_LENGTH).map { random.nextInt(10) }.joinToString("")
                synchronized(this) {
                    track.code = code
                    track.attemptsLeft = CODE_ATTEMPTS
                }
                sentCodes[uid] = code
                respond(exchange, 200, JSONObject().put("code_length", CODE_LENGTH).put("retry_interval", CODE_RETRY_SECONDS))
            }
            // A right code confirms the track with a verification token; each wrong one uses a try, and none is right
            // once the tries are used up.
            "/v1/authorization/verify_code" -> {
                val track = tracks[request.optString("track_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown track"))
                val token = synchronized(this) {
                    if (track.attemptsLeft > 0 && track.code != null && track.code == request.optString("code")) {
                        "verification-${random.nextInt(Int.MAX_VALUE)}".also { track.token = it }
                    } else {
                        track.attemptsLeft = (track.attemptsLeft - 1).coerceAtLeast(0)
                        null
                    }
                }
                respond(exchange, 200, if (token != null) JSONObject().put("status", "OK").put("verification_token", token)
                else JSONObject().put("status", "CODE_MISMATCH").put("attempts_left", track.attemptsLeft))
            }
            // Card activation: the screen's texts, then the claim of a card by its number and CVV, past a second factor.
            // A card of the account that is NOT_ACTIVATED with that number and CVV becomes ACTIVE; anything else is
            // refused with its reason. The claim's application then tells the card that was activated.
            "/v1/cards/claiming/get_static_info" -> respond(exchange, 200, JSONObject().put("title", "Активация карты")
                .put("description", "Введите номер карты, которую вы получили"))
            "/pci/v2/cards/claim" -> {
                confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                fun refuse(reason: String) = respond(exchange, 200, JSONObject().put("status", "FAIL")
                    .put("fail_data", JSONObject().put("title", reason)))
                val account = synchronized(this) { accounts[uid] }
                    ?.takeIf { it.agreementId == request.optString("agreement_id") } ?: return refuse("Счёт не найден")
                val card = synchronized(this) { account.cards.values.firstOrNull { it.number == request.optString("number") } }
                    ?.takeIf { it.status != "DELETED" } ?: return refuse("Карта не найдена")
                if (card.cvv != request.optString("cvv")) return refuse("Неверный код карты")
                if (synchronized(this) { card.status } != "NOT_ACTIVATED") return refuse("Карта уже активирована")
                synchronized(this) { card.status = "ACTIVE" }
                val id = "claim-${claims.size + 1}"
                claims[id] = card.id
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data", JSONObject().put("application_id", id)))
            }
            "/v1/cards/claiming/get_status" -> {
                val cardId = claims[request.optString("application_id")]
                respond(exchange, 200, if (cardId != null) JSONObject().put("status", "SUCCESS").put("public_card_id", cardId)
                else JSONObject().put("status", "FAILED"))
            }
            "/v1/cards/set_status" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }
                    ?.takeIf { it.status != "DELETED" }
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAIL")
                        .put("fail_data", JSONObject().put("title", "Карта не найдена")))
                val status = request.optString("status")
                if (status !in CARD_STATUSES) {
                    return respond(exchange, 400, JSONObject().put("message", "Unknown status"))
                }
                // A frozen card is unfrozen or deleted only past a second factor.
                if (status != "BLOCKED" && synchronized(this) { card.status } == "BLOCKED") {
                    confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid, authorization = true)
                }
                synchronized(this) { card.status = status }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS"))
            }
            // The card's limit of each period, with the hints for the amounts typed: none, up to the period's maximum, above it.
            "/v1/cards/get_period_limits" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown card"))
                val account = account(uid)
                respond(exchange, 200, JSONObject().put("limits", JSONArray(synchronized(this) { card.limits.toList() }.map { (key, value) ->
                    val (_, title, max) = CARD_LIMITS.getValue(key)
                    fun hint(from: BigDecimal, to: BigDecimal?, text: String) = JSONObject().put("hint", text).put("condition",
                        JSONObject().put("lower_limit", money(from, account)).apply { to?.let { put("upper_limit", money(it, account)) } })
                    JSONObject().put("setting_key", key).put("period_title", title).put("input_title", "Лимит, ₽")
                        .put("default_value", value.toPlainString()).put("currency", account.currency).put("selected", key == card.selectedLimit)
                        .put("limit_hints", JSONArray().put(hint(BigDecimal.ZERO, BigDecimal.ZERO, "Покупки по карте будут запрещены"))
                            .put(hint(BigDecimal("0.01"), max, "Можно до ${max.toPlainString()} ₽"))
                            .put(hint(max + BigDecimal("0.01"), null, "Больше ${max.toPlainString()} ₽ установить нельзя")))
                })))
            }
            // A limit is set up to its period's maximum; raising it goes past a second factor, lowering it does not.
            "/v1/cards/set_period_limits" -> {
                val card = synchronized(this) { accounts[uid]?.cards?.get(request.optString("card_id")) }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown card"))
                val key = request.optString("setting_key")
                val (_, _, max) = CARD_LIMITS[key] ?: return respond(exchange, 400, JSONObject().put("message", "Unknown limit"))
                val value = request.optString("value").toBigDecimalOrNull()?.takeIf { it.signum() >= 0 }
                    ?: return respond(exchange, 400, JSONObject().put("message", "Wrong value"))
                if (value > max) {
                    return respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data",
                        JSONObject().put("status", "FAILED").put("error_text", "Лимит не может быть больше ${max.toPlainString()} ₽")))
                }
                if (value > synchronized(this) { card.limits.getValue(key) }) {
                    confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                }
                synchronized(this) {
                    card.limits[key] = value
                    card.selectedLimit = key
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data", JSONObject().put("status", "SUCCESS")))
            }
            "/v1/transactions/get_details" -> {
                val (account, transaction) = synchronized(this) {
                    val account = accounts[uid]
                    account to account?.transactions?.get(request.optString("transaction_id"))
                }
                if (account == null || transaction == null) {
                    return respond(exchange, 200, JSONObject().put("status", "FAILED")
                        .put("fail_data", JSONObject().put("title", "Операция не найдена")))
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data",
                    JSONObject().put("divkit_data", transactionDiv(account, transaction))))
            }
            // The summary carries the first page of the list; each page lists the newest first, and its cursor is the
            // position of the next page's first transaction.
            "/v2/transactions/get_info", "/v2/transactions/get_list" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAILED")
                        .put("fail_data", JSONObject().put("title", "Счёт не найден")))
                val from = request.optString("cursor").toIntOrNull() ?: 0
                val limit = if (exchange.requestURI.path.endsWith("get_list")) request.optInt("limit", INFO_PAGE) else INFO_PAGE
                val page = JSONObject()
                synchronized(this) {
                    val all = account.transactions.values.reversed()
                    val items = JSONArray()
                    // The account's top-ups still being charged come first on a list's first page, as many as it asks for.
                    if (from == 0) topupPayments.values.filter { it.account === account && it.status == "PROCESSING" }
                        .take(request.optInt("pending_limit", 0)).forEach {
                            items.put(JSONObject().put("transaction_id", it.id)
                                .put("div_data", transactionDiv(account, Transaction(it.id, "Пополнение", it.amount), status = "В обработке")))
                        }
                    all.drop(from).take(limit).forEach {
                        items.put(JSONObject().put("transaction_id", it.id).put("div_data", transactionDiv(account, it, link = true)))
                    }
                    page.put("transactions", items)
                    if (from + limit < all.size) page.put("cursor", (from + limit).toString())
                }
                val data = if (exchange.requestURI.path.endsWith("get_list")) {
                    JSONObject().put("divkit_data", page)
                } else {
                    JSONObject().put("title", "Операции").put("divkit_data", page)
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", data))
            }
            // An SBP account's sheet: its bank and a link that asks to unbind it, with the texts of the unbinding.
            "/v1/sbp/get_account_info", "/v1/sbp/unbind_account" -> {
                val id = request.optString("sbp_account_id")
                val bank = synchronized(this) {
                    sbpAccounts[uid]?.let { if (exchange.requestURI.path.endsWith("unbind_account")) it.remove(id) else it[id] }
                } ?: return respond(exchange, 200, JSONObject().put("status", "FAILED")
                    .put("fail_data", JSONObject().put("title", "Счёт не найден").put("description", "Он уже отвязан от СБП")))
                if (exchange.requestURI.path.endsWith("unbind_account")) {
                    return respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()))
                }
                val rows = JSONArray().put(JSONObject().put("type", "text").put("text", bank))
                    .put(JSONObject().put("type", "text").put("text", "Счёт в СБП"))
                    .put(JSONObject().put("type", "text").put("text", "Отвязать")
                        .put("action", JSONObject().put("log_id", "unbind").put("url", "bank://screen.open/sbp_account_unbind")))
                fun notice(title: String, subtitle: String) = JSONObject().put("title", title).put("subtitle", subtitle)
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("divkit_data", columnDiv("sbp_account", rows))
                    .put("unbind", JSONObject().put("title", "Отвязать счёт в $bank?")
                        .put("subtitle", "Переводы через СБП в этот банк станут недоступны")
                        .put("confirm_button", "Отвязать").put("cancel_button", "Отмена")
                        .put("success", notice("Счёт отвязан", bank))
                        .put("failure", notice("Не удалось отвязать счёт", "Попробуйте ещё раз")))))
            }
            "/v1/qr/get_subscriptions" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val items = JSONArray()
                synchronized(this) {
                    account.subscriptions.forEach { (id, merchant) ->
                        items.put(JSONObject().put("id", id).put("title", merchant).put("description", "Оплата по QR-коду"))
                    }
                }
                respond(exchange, 200, JSONObject().put("subscriptions", items).put("header",
                    JSONObject().put("title", "Подписки СБП").put("description", "Магазины, которым вы разрешили списания")))
            }
            // What a scanned code asks of the account; a code the server does not know is refused with its reason.
            "/v3/qr/get_payment_info" -> {
                val account = accounts[uid] ?: return respond(exchange, 404, JSONObject().put("message", "Unknown account"))
                qrCodeReadCount.incrementAndGet()
                val code = qrCodes[request.optString("qrc_link")]
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAIL")
                        .put("fail_data", JSONObject().put("title", "Не удалось прочитать QR-код").put("description", "Этот QR-код не для оплаты через СБП")))
                val data = JSONObject().put("qrc_type", "SBP")
                if (synchronized(code) { code.lookupReads-- > 0 }) {
                    return respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", data.put("status", "PROCESSING")))
                }
                val agreements = JSONArray().put(JSONObject().put("id", account.agreementId).put("title", "Счёт")
                    .put("description", "${account.balance.toPlainString()} ₽"))
                val info = if (code.subscription) {
                    JSONObject().put("qrc_type", "SUBSCRIPTION")
                        .put("subscription_info", JSONObject().put("title", code.merchant).put("description", "Списания по подписке")
                            .put("agreements", agreements))
                } else {
                    JSONObject().put("qrc_type", "PAYMENT").put("payment", JSONObject()
                        .put("merchant", JSONObject().put("title", code.merchant).put("description", "Оплата через СБП"))
                        .put("header", JSONObject().put("title", "Оплата по QR-коду").put("description", code.merchant))
                        .put("agreements", agreements)
                        .apply { code.amount?.let { put("money", money(it, account)) } })
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", data.put("status", "SUCCESS").put("sbp_payment_info", info)))
            }
            // Whether the amount may be paid by the code: one payment is at most QR_PAYMENT_LIMIT, and no more than the balance
            // (a widget in each theme's colours says so in place of the pay button).
            "/v1/qr/check_payment" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                qrCodes[request.optString("qrc_link")] ?: return respond(exchange, 404, JSONObject().put("message", "Unknown code"))
                val amount = request.getJSONObject("amount").getString("amount").toBigDecimal()
                if (amount > QR_PAYMENT_LIMIT) return respond(exchange, 200, overLimit())
                val allowed = synchronized(this) { amount <= account.balance }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("check_id", "check-${qrPaymentCount.incrementAndGet()}")
                    .put("is_payment_allowed", allowed)
                    .apply {
                        if (!allowed) put("limit_widget", JSONObject().put("description", "Не хватает денег на счёте")
                            .put("themes", JSONObject().put("light", JSONObject().put("background_color", "#FFF1E0").put("text_color", "#7A3E00"))
                                .put("dark", JSONObject().put("background_color", "#3D2A14").put("text_color", "#FFCF99"))))
                    }))
            }
            // Pays the code's merchant from the account: the money leaves the account and the payment is a transaction;
            // an unknown code or an amount over the limit is refused, one over the balance fails.
            "/v2/qr/payment_confirm", "/v3/qr/payment_confirm" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val code = qrCodes[request.optString("qrc_link")]
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAIL").put("fail_data", JSONObject().put("title", "Неизвестный QR-код")))
                val amount = request.getJSONObject("money").getString("amount").toBigDecimal()
                if (amount > QR_PAYMENT_LIMIT) return respond(exchange, 200, overLimit())
                val payment = synchronized(this) {
                    val id = "qr-${qrPaymentCount.incrementAndGet()}"
                    val paid = amount.signum() > 0 && amount <= account.balance
                    if (paid) {
                        account.balance -= amount
                        val txId = "tx-${transactionCount.incrementAndGet()}"
                        account.transactions[txId] = Transaction(txId, code.merchant, amount.negate())
                    }
                    JSONObject().put("payment_id", id).put("status", if (paid) "SUCCESS" else "FAILED")
                        .put("title", if (paid) "Оплачено" else "Недостаточно средств").put("description", code.merchant)
                        .also { qrPayments[id] = it }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data", payment))
            }
            // Lets the merchant of a subscription code charge the account: the subscription is kept.
            "/v2/qr/subscription_confirm" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val code = qrCodes[request.optString("subscription_id")]?.takeIf { it.subscription }
                    ?: return respond(exchange, 200, JSONObject().put("status", "SUCCESS")
                        .put("success_data", JSONObject().put("status", "FAILED").put("message", "Это не подписка")))
                synchronized(this) { account.subscriptions["sub-${qrPaymentCount.incrementAndGet()}"] = code.merchant }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS")
                    .put("success_data", JSONObject().put("status", "SUCCESS").put("message", "Подписка подключена")))
            }
            "/v1/qr/get_result" -> {
                val payment = qrPayments[request.optString("payment_id")] ?: return respond(exchange, 404, JSONObject().put("message", "Unknown payment"))
                respond(exchange, 200, JSONObject().put("payment_result", payment))
            }
            "/v1/qr/delete_subscription" -> {
                val removed = synchronized(this) { accounts[uid]?.subscriptions?.remove(request.optString("subscription_id")) }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown subscription"))
                respond(exchange, 200, JSONObject().put("message", "Подписка отключена"))
            }
            // Promos with categories left to choose are suggested, full ones are active.
            "/v1/cashback/get_promos" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val (suggested, active) = synchronized(this) {
                    account.promos.values.partition { it.chosen.size < it.maxCategories }.let { (open, full) ->
                        JSONArray(open.map(::promoJson)) to JSONArray(full.map(::promoJson))
                    }
                }
                respond(exchange, 200, JSONObject().put("title", "Кешбэк").put("subtitle", "Категории месяца")
                    .put("suggested", suggested).put("active", active))
            }
            // Chooses the categories of each decision: a promo or category the account lacks, or too many, is outdated data.
            "/v1/cashback/make_promo_decision" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val decisions = request.optJSONArray("decisions") ?: JSONArray()
                val code = synchronized(this) {
                    val chosen = (0 until decisions.length()).map { decisions.getJSONObject(it) }.map { decision ->
                        val ids = decision.optJSONArray("category_ids") ?: JSONArray()
                        account.promos[decision.optString("promo_id")] to (0 until ids.length()).map { ids.getString(it) }
                    }
                    if (chosen.all { (promo, ids) -> promo != null && ids.size <= promo.maxCategories && promo.categories.keys.containsAll(ids) }) {
                        chosen.forEach { (promo, ids) -> promo!!.chosen.apply { clear(); addAll(ids) } }
                        "OK"
                    } else "DATA_OUTDATED"
                }
                respond(exchange, 200, JSONObject().put("code", code))
            }
            // A savings account's opening: one a token, so a repeated ask answers the same request.
            "/v1/savings/open_account" -> {
                val token = exchange.requestHeaders.getFirst("X-Idempotency-Token")
                    ?: return respond(exchange, 400, JSONObject().put("message", "No idempotency token"))
                val opening = savingsOpeningsByToken.computeIfAbsent(token) {
                    SavingsOpening("opening-${savingsOpeningCount.incrementAndGet()}", uid, request.optString("tariff_id")).also { savingsOpenings[it.id] = it }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("request_id", opening.id)))
            }
            // An opening is in progress for its first reads; then a known tariff's account is open, any other refused.
            "/v1/savings/get_opening_status" -> {
                val opening = savingsOpenings[request.optString("request_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAIL").put("fail_data", JSONObject().put("title", "Заявка не найдена")))
                val name = SAVINGS_TARIFFS[opening.tariff]
                val data = JSONObject().put("request_id", opening.id)
                synchronized(this) {
                    when {
                        ++opening.reads <= SAVINGS_OPENING_READS -> data.put("request_status", "IN_PROGRESS").put("status_title", "Открываем счёт")
                        name == null -> data.put("request_status", "FAILED").put("status_title", "Не удалось открыть счёт").put("status_description", "Тариф недоступен")
                        else -> {
                            val agreementId = opening.agreementId ?: "savings-${opening.id}".also {
                                opening.agreementId = it
                                savings.getOrPut(uid) { LinkedHashMap() }[it] = SavingsAccount(it, name, BigDecimal.ZERO)
                            }
                            data.put("request_status", "SUCCESS").put("agreement_id", agreementId).put("status_title", "Счёт открыт")
                                .put("status_description", "«$name» уже в списке ваших счетов")
                        }
                    }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", data))
            }
            // A savings account: its name, balance and goal; its buttons set the goal and lock the money (a locked one
            // says so), its details open the requisites (drawn too as a div) and its documents rename or close it; no interest
            // is paid here.
            "/v1/savings/get_account_info" -> {
                val agreementId = request.optString("agreement_id")
                val saving = synchronized(this) { savings[uid]?.get(agreementId) }
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAIL").put("fail_data", JSONObject().put("title", "Счёт не найден")))
                val account = account(uid)
                val link = { screen: String -> "bank://screen.open/$screen?agreement_id=$agreementId" }
                val target = saving.goal
                val lock = if (saving.frozen) JSONObject().put("text", "Деньги заблокированы").put("status", "LOCKED")
                else JSONObject().put("text", "Заблокировать деньги").put("action", link("savings_lock"))
                val documents = JSONArray()
                    .put(JSONObject().put("title", "Переименовать").put("action", link("savings_rename") + "&current_name=" + java.net.URLEncoder.encode(saving.name, "UTF-8")))
                    .put(JSONObject().put("title", "Закрыть счёт").put("action", link("savings_close")))
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("title", saving.name).put("subtitle", target?.second).put("interest", money(BigDecimal.ZERO, account))
                    .put("balance", money(saving.balance, account)).put("target", target?.let { money(BigDecimal(it.first), account) })
                    .put("button_group", JSONObject().put("second_button", lock)
                        .put("first_button", JSONObject().put("text", if (target == null) "Поставить цель" else "Изменить цель").put("action", link("savings_goal"))))
                    .put("layout", JSONArray().put("interest").put("details").put("requisites").put("documents"))
                    .put("divkit_widgets", JSONArray().put(JSONObject().put("layout_id", "requisites").put("div_data", accountDetailsDiv(Account(agreementId, saving.balance)))))
                    .put("interest_data_widget", JSONObject().put("layout_id", "interest").put("title", "Проценты")
                        .put("total", money(BigDecimal.ZERO, account)).put("data", JSONArray()))
                    .put("details_data_widget", JSONObject().put("layout_id", "details").put("title", "Реквизиты").put("action", link("account_details"))
                        .put("buttons", JSONArray().put(JSONObject().put("label", "Номер договора").put("value", agreementId))))
                    .put("documents_widget", JSONObject().put("layout_id", "documents").put("title", "Счёт").put("buttons", documents))))
            }
            // A savings account's settings: a new name, the money's lock and the goal are kept.
            "/v1/savings/set_settings" -> {
                val account = synchronized(this) { savings[uid]?.get(request.optString("agreement_id")) }
                    ?: return respond(exchange, 200, JSONObject().put("error", JSONObject().put("message", "Счёт не найден")))
                synchronized(this) {
                    request.optString("name").takeIf { it.isNotBlank() }?.let { account.name = it }
                    if (request.has("frozen")) account.frozen = request.getBoolean("frozen")
                    request.optJSONObject("goal")?.let { account.goal = it.getJSONObject("target").getString("amount") to it.optString("title") }
                    if (request.optBoolean("delete_goal")) account.goal = null
                }
                respond(exchange, 200, JSONObject())
            }
            // Closing a savings account moves its money to the main account.
            "/v1/savings/close_account" -> {
                val closed = synchronized(this) {
                    savings[uid]?.remove(request.optString("agreement_id"))?.also { account(uid).balance += it.balance }
                } ?: return respond(exchange, 200, JSONObject().put("status", "FAIL")
                    .put("fail_data", JSONObject().put("title", "Счёт не найден")))
                respond(exchange, 200, JSONObject().put("status", "SUCCESS")
                    .put("data", JSONObject().put("request_id", "close-${closed.agreementId}")))
            }
            // The savings dashboard: the total of the user's savings accounts and a cell for each, opening the
            // account; with none, a cell that offers to open one.
            "/v1/savings/get_dashboard" -> {
                val kept = synchronized(this) { savings[uid]?.values?.map { Triple(it.agreementId, it.name, it.balance) }.orEmpty() }
                val account = account(uid)
                val cells = JSONArray()
                kept.forEach { (agreementId, name, balance) ->
                    cells.put(JSONObject().put("existing_account_info", JSONObject().put("agreement_id", agreementId).put("title", name)
                        .put("balance", money(balance, account)).put("interest", money(BigDecimal.ZERO, account))
                        .put("action", "bank://screen.open/savings_account?agreement_id=$agreementId")))
                }
                if (kept.isEmpty()) cells.put(JSONObject().put("no_accounts_info", JSONObject()
                    .put("image", JSONObject().put("light", SAVINGS_IMAGE).put("dark", SAVINGS_IMAGE))
                    .put("title", "Нет накопительных счетов").put("button_text", "Открыть счёт")
                    .put("action", "bank://screen.open/savings_create?tariff_id=saver")))
                respond(exchange, 200, JSONObject().put("icon", JSONObject()).put("title", "Накопления")
                    .put("total_balance", money(kept.fold(BigDecimal.ZERO) { sum, it -> sum + it.third }, account))
                    .put("savings_accounts_info", JSONObject().put("account_cells", cells)))
            }
            "/v1/stories/get" -> {
                val id = request.optString("stories_id")
                val pages = stories[id] ?: return respond(exchange, 404, JSONObject().put("message", "Unknown stories"))
                respond(exchange, 200, JSONObject().put("stories", JSONArray(pages.mapIndexed { i, (title, link) ->
                    JSONObject().put("id", "$id-$i").put("content", JSONObject().put("title", JSONObject().put("text", title))
                        .put("buttons", JSONObject().put("primary", JSONObject().put("text", "Далее").put("action", link))))
                })))
            }
            "/v1/accounts/get_details" -> {
                val agreementId = request.optString("agreement_id")
                // A savings account's requisites are drawn as the main account's are.
                val account = accounts[uid]?.takeIf { it.agreementId == agreementId }
                    ?: synchronized(this) { savings[uid]?.get(agreementId)?.let { Account(it.agreementId, it.balance) } }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                respond(exchange, 200, JSONObject().put("title", "Реквизиты счёта").put("div_data", accountDetailsDiv(account)))
            }
            "/v1/cards/issue/create_application" -> {
                val token = exchange.requestHeaders.getFirst("X-Idempotency-Token")
                    ?: return respond(exchange, 400, JSONObject().put("message", "No idempotency token"))
                val application = synchronized(this) {
                    applicationsByToken.getOrPut(token) {
                        Application("application-${applications.size + 1}", uid, account(uid).agreementId)
                            .also { applications[it.id] = it }
                    }
                }
                respond(exchange, 200, JSONObject().put("application_id", application.id).put("agreement", AGREEMENT_TERMS))
            }
            // A digital card is issued once an agreement: an agreement that has a card is refused.
            "/v1/cards/issue/submit" -> {
                val application = applications[request.optString("application_id")]
                    ?.takeIf { it.uid == uid && it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                synchronized(this) {
                    if (!application.submitted) {
                        application.submitted = true
                        val account = account(uid)
                        if (account.cards.isEmpty()) {
                            application.cardId = "card-${application.id}"
                            account.cards[application.cardId!!] = Card(application.cardId!!)
                        }
                    }
                }
                respond(exchange, 200, JSONObject())
            }
            "/v1/cards/application/get_status" -> {
                val application = applications[request.optString("application_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 200, JSONObject().put("status", "FAILED")
                        .put("fail_data", JSONObject().put("title", "Unknown application")))
                val (status, title) = synchronized(this) {
                    when {
                        !application.submitted -> "PROCESSING" to "Заявка обрабатывается"
                        application.cardId != null -> "SUCCESS" to "Карта выпущена"
                        else -> "FAILED" to "Карта уже выпущена"
                    }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("status", status).put("title", title).put("description", "")
                    .put("card_id", application.cardId)))
            }
            // The session tells the SDK where the user stands: a bank client, a registration being decided, or none.
            "/v1/start_session" -> {
                val pending = registrations.values.lastOrNull { it.uid == uid && it.confirmed }
                val phoneChange = synchronized(this) { phoneChanges.values.lastOrNull { it.uid == uid && it.status == "PROCESSING" } }
                respond(exchange, 200, when {
                    uid !in unregistered && phoneChange != null -> JSONObject().put("status", "APPLICATION_STATUS_CHECK")
                        .put("application_id", phoneChange.id).put("application_type", "CHANGE_PHONE")
                    uid !in unregistered -> JSONObject().put("status", "OK")
                    pending != null -> JSONObject().put("status", "APPLICATION_STATUS_CHECK").put("application_id", pending.id)
                    else -> JSONObject().put("status", "NOT_REGISTERED")
                })
            }
            "/v1/registration/create_application" -> {
                val application = Registration("registration-$uid-${registrations.size + 1}", uid)
                registrations[application.id] = application
                respond(exchange, 200, JSONObject().put("application_id", application.id).put("fields", JSONObject()))
            }
            // Sends a code to a Russian mobile number (+7 and ten digits); any other number is refused.
            "/v1/registration/send_code" -> {
                val application = registrations[request.optString("application_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                val phone = request.optString("phone")
                if (!Regex("\\+7\\d{10}").matches(phone)) {
                    return respond(exchange, 200, JSONObject().put("status", "FAILED").put("hint", "Неверный номер телефона"))
                }
                val code = (1..CODE_LENGTH).map { random.nextInt(10) }.joinToString("")
                synchronized(this) {
                    application.phone = phone
                    application.code = code
                    application.attemptsLeft = CODE_ATTEMPTS
                }
                sentCodes[uid] = code
                respond(exchange, 200, JSONObject().put("status", "OK").put("code_length", CODE_LENGTH).put("seconds", CODE_RETRY_SECONDS))
            }
            "/v1/registration/submit_code" -> {
                val application = registrations[request.optString("application_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                val right = synchronized(this) {
                    (application.attemptsLeft > 0 && application.code == request.optString("code")).also {
                        if (it) application.confirmed = true else application.attemptsLeft--
                    }
                }
                respond(exchange, 200, if (right) JSONObject().put("status", "OK")
                else JSONObject().put("status", "FAILED").put("hint", "Неверный код").put("attempts_left", application.attemptsLeft))
            }
            "/v1/registration/get_status" -> {
                val application = registrations[request.optString("application_id")]?.takeIf { it.uid == uid && it.confirmed }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                val (status, reason) = synchronized(this) { application.status to application.reason }
                respond(exchange, 200, JSONObject().put("status", status).put("title", if (status == "FAILED") "Заявка отклонена" else "")
                    .put("description", reason))
            }
            // A phone change is decided on its second status read: refused when another user holds the number.
            "/v1/change_phone/get_application_status" -> {
                val change = phoneChanges[request.optString("application_id")]?.takeIf { it.uid == uid }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                val (title, description) = synchronized(this) {
                    if (change.reads++ > 0 && change.status == "PROCESSING") {
                        val holder = (phones.keys + registrations.values.filter { it.confirmed }.map { it.uid })
                            .firstOrNull { it != uid && phoneOf(it) == change.phone }
                        change.status = if (holder == null) "SUCCESS" else "FAILED"
                        if (holder == null) phones[uid] = change.phone
                    }
                    when (change.status) {
                        "SUCCESS" -> "Номер изменён" to "Теперь ваш номер ${change.phone}"
                        "FAILED" -> "Номер не изменён" to "Номер ${change.phone} привязан к другому клиенту"
                        else -> "Меняем номер" to "Это займёт несколько минут"
                    }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("status", change.status).put("title", title).put("description", description)))
            }
            // Simplified identification: the user's open application (with its draft), its draft saved, the form sent, its status.
            "/v1/simplified_identification/create_application" -> {
                val application = synchronized(this) {
                    simplifiedIds.values.lastOrNull { it.uid == uid && it.status == null }
                        ?: SimplifiedId("simplified-id-$uid-${simplifiedIds.size + 1}", uid).also { simplifiedIds[it.id] = it }
                }
                respond(exchange, 200, JSONObject().put("application_id", application.id).put("form", application.form)
                    .put("agreement", "Отправляя данные, вы соглашаетесь на их проверку банком")
                    .put("second_documents", JSONArray(listOf("INN", "SNILS"))))
            }
            "/v1/simplified_identification/save_draft", "/v1/simplified_identification/submit" -> {
                val application = simplifiedIds[request.optString("application_id")]?.takeIf { it.uid == uid && it.status == null }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                synchronized(this) {
                    application.form = request.getJSONObject("form")
                    if (exchange.requestURI.path.endsWith("submit")) application.status = "PROCESSING"
                }
                respond(exchange, 200, JSONObject())
            }
            "/v1/simplified_identification/get_status" -> {
                val application = simplifiedIds[request.optString("application_id")]?.takeIf { it.uid == uid && it.status != null }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown application"))
                synchronized(this) {
                    if (application.reads++ > 0 && application.status == "PROCESSING") {
                        val refusal = simplifiedIdRefusal(application.form)
                        application.status = if (refusal == null) "SUCCESS" else "FAILED"
                        application.reason = refusal.orEmpty()
                        if (refusal == null) identified.add(uid)
                    }
                }
                respond(exchange, 200, JSONObject().put("status", application.status)
                    .put("title", if (application.status == "FAILED") application.reason else ""))
            }
            // The taxpayer number the register has for the form's passport and surname.
            "/v1/simplified_identification/get_inn" -> respond(exchange, 200, JSONObject().put("inn",
                taxpayers[request.optString("passport_number") to request.optString("last_name").lowercase()] ?: JSONObject.NULL))
            "/v1/esia/get_authorization_url" -> {
                val sessionId = "esia-$uid-${esiaSessions.size + 1}"
                esiaSessions[sessionId] = uid
                respond(exchange, 200, JSONObject().put("session_id", sessionId).put("url", "$ESIA_URL?session=$sessionId"))
            }
            "/v1/topup/get_notice_content" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                // An order's amount asks only for what the balance lacks; an exact amount is paid in whole.
                val value = request.getJSONObject("value")
                val asked = BigDecimal(value.getString("amount"))
                val amount = if (value.optString("deposit_type") == "OrderAmount") {
                    synchronized(this) { (asked - account.balance).max(BigDecimal.ZERO) }
                } else asked
                respond(exchange, 200, JSONObject()
                    .put("title", "Пополните счёт")
                    .put("description", "К пополнению: ${amount.toPlainString()} ${value.getString("currency")}")
                    .put("image", "${url}images/topup_notice.png")
                    .put("button", JSONObject().put("text", "Пополнить на ${amount.toPlainString()}")
                        .put("action", "bank://screen.open/topup?amount=${amount.toPlainString()}&currency=${value.getString("currency")}")))
            }
            "/v1/user/get_info" -> respond(exchange, 200, JSONObject().put("identification_status", when (uid) {
                in unregistered -> "NOT_REGISTERED"
                in identified -> "IDENTIFIED"
                else -> "ANONYMOUS"
            }))
            "/v1/topup/get_info" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val max = synchronized(this) { topupMax(account) }
                val info = JSONObject()
                    .put("min_limit", JSONObject().put("money", money(MIN_TOPUP, account)).put("description", "Не меньше ${MIN_TOPUP.toPlainString()} ₽"))
                    .put("max_limit", JSONObject().put("money", money(max, account)).put("description", "Не больше ${max.toPlainString()} ₽"))
                    .put("widgets", JSONArray())
                // A link's amount is offered first.
                request.optJSONObject("value")?.let { info.put("default_value", money(BigDecimal(it.getString("amount")), account)) }
                respond(exchange, 200, info)
            }
            // The round amounts that one top-up may still pay into the account.
            "/v1/topup/get_suggests" -> {
                val account = account(uid)
                val max = synchronized(this) { topupMax(account) }
                respond(exchange, 200, JSONObject().put("suggests", JSONArray(SUGGESTED_TOPUPS.filter { it <= max }.map {
                    JSONObject().put("money", money(it, account).put("formatted_balance", "${it.toPlainString()} ₽"))
                })))
            }
            // The user's cards, and the banks where the user's phone has an account, which SBP may pull from.
            "/v1/topup/get_payment_methods" -> {
                val cards = synchronized(this) { account(uid).paymentCards.values.toList() }
                val banks = phoneOf(uid)?.let { phoneBanks[it] }?.second.orEmpty()
                respond(exchange, 200, JSONObject().put("methods", JSONArray(cards.map {
                    JSONObject().put("id", it.id).put("card_id", it.id).put("title", it.title)
                })).put("banks", JSONArray(banks.map { JSONObject().put("bank_id", it).put("title", SBP_BANKS[it]) })))
            }
            "/v1/topup/create_payment" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val amount = BigDecimal(request.getJSONObject("money").getString("amount"))
                val token = exchange.requestHeaders.getFirst("X-Idempotency-Token")
                val payment = synchronized(this) {
                    token?.let { topupPaymentsByToken[it] } ?: run {
                        // The limits the screen shows hold here too.
                        if (amount < MIN_TOPUP || amount > topupMax(account)) {
                            return respond(exchange, 400, JSONObject().put("message", "Amount out of limits"))
                        }
                        val id = "topup-${topupPayments.size + 1}"
                        TopupPayment(id, "purchase-$id-${random.nextInt(1_000_000)}", account, amount).also { created ->
                            topupPayments[id] = created
                            token?.let { topupPaymentsByToken[it] = created }
                        }
                    }
                }
                respond(exchange, 200, JSONObject().put("payment_id", payment.id).put("purchase_token", payment.token))
            }
            "/v1/topup/pay" -> {
                val payment = topupPayments.values.firstOrNull { it.token == request.optString("purchase_token") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown purchase"))
                val card = synchronized(this) { payment.account.paymentCards[request.optString("payment_method_id")] }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown payment method"))
                synchronized(this) {
                    if (payment.status != "CREATED") return respond(exchange, 409, JSONObject().put("message", "Already paid"))
                    payment.card = card
                    payment.status = "PROCESSING"
                    if (card.checks3ds) payment.check = "PENDING"
                }
                // A card its bank checks is charged once the payer confirms the charge on the check's page.
                respond(exchange, 200, JSONObject().apply { if (payment.check != null) put("redirect_3ds_url", "${url}3ds/${payment.id}") })
            }
            // A charge in progress settles when it is next asked about, once its 3-D Secure page (if any) is answered: the card's
            // bank declines it (or the payer declined the page), or the money is paid in.
            "/v1/topup/get_payment_status" -> {
                val payment = topupPayments[request.optString("payment_id")]?.takeIf { accounts[uid] === it.account }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown payment"))
                val answer = synchronized(this) {
                    val shown = JSONObject().put("status", payment.status).put("money", money(payment.amount, payment.account))
                    if (payment.status == "PROCESSING" && payment.check != "PENDING") {
                        if (payment.card!!.declines || payment.check == "DECLINED") {
                            payment.status = "FAILED"
                            payment.message = "Банк карты отклонил платёж"
                        } else {
                            payment.account.balance += payment.amount
                            val id = "tx-${transactionCount.incrementAndGet()}"
                            payment.account.transactions[id] = Transaction(id, "Пополнение", payment.amount)
                            payment.status = "SUCCESS"
                        }
                    }
                    payment.message?.let { shown.put("message", it) }
                    // A finished top-up offers auto top-up to an account that has none.
                    if (shown.getString("status") == "SUCCESS" && payment.account.autoTopup == null) {
                        shown.put("auto_topup_offer", JSONObject().put("title", "Автопополнение")
                            .put("description", "Счёт пополнится сам, когда баланс станет меньше порога"))
                    }
                    shown
                }
                respond(exchange, 200, answer)
            }
            // The account's auto top-up: what it keeps (or a link's or the proposed amounts), checked and saved.
            "/v1/auto_topup/get_settings" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val (kept, cards) = synchronized(this) { account.autoTopup to account.paymentCards.values.toList() }
                fun asked(key: String) = request.optString(key).takeIf { it.isNotEmpty() }
                val type = asked("type") ?: kept?.type ?: "BALANCE_THRESHOLD"
                val amount = asked("amount")?.let(::BigDecimal) ?: kept?.amount ?: DEFAULT_AUTO_TOPUP
                val threshold = asked("threshold")?.let(::BigDecimal) ?: kept?.threshold ?: DEFAULT_AUTO_TOPUP_THRESHOLD
                fun field(type: String, title: String, value: BigDecimal) = JSONObject().put("type", type)
                    .put("field", JSONObject().put("title", title).put("amount", money(value, account)))
                val settings = JSONArray()
                    .put(JSONObject().put("type", "BALANCE_THRESHOLD").put("title", "Когда баланс ниже порога")
                        .put("selected", type == "BALANCE_THRESHOLD")
                        .put("money_fields", JSONArray().put(field("AMOUNT", "Сумма пополнения", amount)).put(field("THRESHOLD", "Порог", threshold))))
                    .put(JSONObject().put("type", "UP_TO_BALANCE").put("title", "До суммы на счёте")
                        .put("selected", type == "UP_TO_BALANCE")
                        .put("money_fields", JSONArray().put(field("AMOUNT", "Баланс после пополнения", amount))))
                respond(exchange, 200, JSONObject().put("agreement_id", account.agreementId).put("auto_topup_id", kept?.id)
                    .put("title", "Автопополнение").put("save_button_text", "Сохранить")
                    .put("payment_methods", JSONArray(cards.map { JSONObject().put("id", it.id).put("card_id", it.id).put("title", it.title) }))
                    .put("selected_payment_method_id", kept?.paymentMethodId)
                    .put("type_settings", settings))
            }
            "/v1/auto_topup/validate" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                respond(exchange, 200, JSONObject().put("validation_id", "validation-${random.nextInt(Int.MAX_VALUE)}")
                    .put("errors", autoTopupErrors(account, request)))
            }
            "/v1/auto_topup/save" -> {
                val fields = request.getJSONObject("fields")
                val account = accounts[uid]?.takeIf { it.agreementId == fields.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val answer = synchronized(this) {
                    val kept = account.autoTopup
                    val errors = autoTopupErrors(account, fields)
                    val card = account.paymentCards[fields.optString("payment_method_id")]
                    when {
                        request.optString("auto_topup_id").let { it.isNotEmpty() && it != kept?.id } ->
                            return respond(exchange, 404, JSONObject().put("message", "Unknown auto top-up"))
                        errors.length() > 0 -> JSONObject().put("status", "DENIED").put("message", errors.getJSONObject(0).getString("message"))
                        card == null -> JSONObject().put("status", "DENIED").put("message", "Выберите карту")
                        // Raising a kept auto top-up's amount goes past a second factor, as raising a card's limit does.
                        kept != null && BigDecimal(fields.getString("amount")) > kept.amount && confirmedTrack(exchange, uid) == null ->
                            JSONObject().put("status", "SECOND_FACTOR_REQUIRED")
                                .put("token", "track-${random.nextInt(Int.MAX_VALUE)}".also { tracks[it] = Track(it, uid) })
                        else -> {
                            val type = fields.getString("type")
                            val saved = AutoTopup(kept?.id ?: "autotopup-$uid", type, BigDecimal(fields.getString("amount")),
                                fields.optString("threshold").takeIf { type == "BALANCE_THRESHOLD" }?.let(::BigDecimal), card.id)
                            // The request is taken; a card whose bank declines leaves the account's auto top-up as it was.
                            if (!card.declines) account.autoTopup = saved
                            val requestId = "autotopup-request-${autoTopupRequests.size + 1}".also { autoTopupRequests[it] = card }
                            JSONObject().put("status", "SUCCESS").put("request_id", requestId).put("auto_topup_id", saved.id)
                        }
                    }
                }
                respond(exchange, 200, answer)
            }
            // A request settles as its card's bank answers the auto top-up's mandate: a card that declines charges refuses it.
            "/v1/auto_topup/get_request_status" -> respond(exchange, 200, when (autoTopupRequests[request.optString("request_id")]?.declines) {
                false -> JSONObject().put("status", "SUCCESS")
                true -> JSONObject().put("status", "FAILED").put("message", "Банк карты отклонил автопополнение")
                null -> JSONObject().put("status", "FAILED").put("message", "Unknown request")
            })
            // The SBPay enrolment: what its screen shows, with the accounts SBPay may pay from, and the enrolment of one of
            // them into the SBPay app's request, past a second factor; a request takes one account.
            "/v1/fps_pay/get_enroll_info" -> {
                fpsPayIntents[request.optString("token_intent_id")] ?: return respond(exchange, 200, fpsPayRefusal("Запрос SBPay не найден"))
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("title", "Оплата через SBPay").put("description", "Подключите счёт, чтобы платить им в приложении SBPay")
                    .put("button_text", "Подключить")
                    .put("button_description", "Нажимая «Подключить», вы принимаете <a href=\"https://bank.acmefin.example/sbpay/terms\">условия</a>")
                    .put("accounts", JSONArray(fpsPayAccounts(uid).map { (id, title, type) ->
                        JSONObject().put("agreement_id", id).put("title", title).put("type", type)
                    }))))
            }
            "/v1/fps_pay/enroll" -> {
                val intent = fpsPayIntents[request.optString("token_intent_id")]
                    ?: return respond(exchange, 200, fpsPayRefusal("Запрос SBPay не найден"))
                val agreementId = request.optString("agreement_id")
                if (fpsPayAccounts(uid).none { it.first == agreementId }) return respond(exchange, 200, fpsPayRefusal("Счёт не найден"))
                if (intent.agreementId != null) return respond(exchange, 200, fpsPayRefusal("Счёт уже подключён к SBPay"))
                confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                intent.agreementId = agreementId
                respond(exchange, 200, JSONObject().put("status", "SUCCESS"))
            }
            // A pull into the user's account that another bank of theirs asks for: what its confirmation shows, the debit
            // it sends past a second factor, how the debit went, and the bank's auto-pulls allowed or withdrawn.
            "/v1/me2me/debit/get_info" -> {
                val pull = me2mePulls[request.optString("permission_request_id")]?.takeIf { it.uid == uid && it.transferId == null }
                    ?: return respond(exchange, 200, fpsPayRefusal("Запрос на перевод не найден"))
                val bank = me2meBank(pull.bankId)
                val amount = "${pull.amount.toPlainString()} ₽"
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("debit_info", JSONObject().put("title", amount).put("description", "Перевод из ${SBP_BANKS[pull.bankId]} на ваш счёт")
                        .put("receiver_info", JSONObject().put("phone", phoneOf(uid).orEmpty()).put("name", "Вы"))
                        .put("bank_info", bank))
                    .put("agreements", JSONArray().put(JSONObject().put("agreement_id", account(uid).agreementId).put("title", "Счёт")
                        .put("description", "${balance(uid).toPlainString()} ₽")))
                    .put("result_loader_page", me2mePage(bank, amount, "Перевод в обработке", "Деньги скоро будут на счёте"))
                    .put("undefined_result_page", me2mePage(bank, amount, "Перевод не выполнен", "Попробуйте ещё раз"))
                    .put("header", JSONObject().put("title", "Перевод между своими счетами").put("description", SBP_BANKS[pull.bankId]))))
            }
            "/v1/me2me/debit/confirm" -> {
                val pull = me2mePulls[request.optString("permission_request_id")]?.takeIf { it.uid == uid && it.transferId == null }
                    ?: return respond(exchange, 200, fpsPayRefusal("Запрос на перевод не найден"))
                if (request.optString("agreement_id") != account(uid).agreementId) return respond(exchange, 200, fpsPayRefusal("Счёт не найден"))
                confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                val transferId = synchronized(this) {
                    pull.confirmed = request
                    "me2me-${me2mePulls.values.count { it.transferId != null } + 1}".also { pull.transferId = it }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data", JSONObject().put("transfer_id", transferId)))
            }
            "/v1/me2me/debit/get_result" -> {
                val pull = me2mePulls.values.firstOrNull { it.uid == uid && it.transferId != null && it.transferId == request.optString("transfer_id") }
                    ?: return respond(exchange, 200, fpsPayRefusal("Перевод не найден"))
                val account = account(uid)
                synchronized(this) {
                    if (pull.status == "PROCESSING") {
                        pull.status = if (account.balance + pull.amount > MAX_BALANCE) "FAILED" else "SUCCESS"
                        if (pull.status == "SUCCESS") {
                            account.balance += pull.amount
                            account.transactions[pull.transferId!!] = Transaction(pull.transferId!!, "Перевод из ${SBP_BANKS[pull.bankId]}", pull.amount)
                        }
                    }
                }
                val data = JSONObject().put("status", pull.status)
                if (pull.status == "SUCCESS") {
                    data.put("title", "Деньги зачислены").put("description", "${pull.amount.toPlainString()} ₽ из ${SBP_BANKS[pull.bankId]}")
                    if (pull.bankId !in autoPullBanks(uid)) data.put("widget", JSONObject().put("title", "Переводить без подтверждения")
                        .put("description", "${SBP_BANKS[pull.bankId]} сможет переводить деньги на ваш счёт сам")
                        .put("themes", JSONObject().put("light", JSONObject().put("background_color", "#F2F2F2").put("text_color", "#000000"))
                            .put("dark", JSONObject().put("background_color", "#202020").put("text_color", "#FFFFFF"))))
                } else {
                    data.put("title", "Перевод не выполнен").put("description", "Сумма превышает лимит остатка на счёте")
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", data))
            }
            "/v1/me2me/auto_pull/confirm" -> {
                val bankId = request.optString("bank_id").takeIf { it in SBP_BANKS } ?: return respond(exchange, 200, fpsPayRefusal("Банк не найден"))
                confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                autoPulls.getOrPut(uid) { ConcurrentHashMap.newKeySet() }.add(bankId)
                respond(exchange, 200, JSONObject().put("status", "SUCCESS")
                    .put("success_data", JSONObject().put("description", "${SBP_BANKS[bankId]} переводит без подтверждения")))
            }
            "/v1/me2me/auto_pull/delete" -> {
                val bankId = request.optString("bank_id")
                if (autoPulls[uid]?.remove(bankId) != true) return respond(exchange, 200, fpsPayRefusal("Разрешение не найдено"))
                respond(exchange, 200, JSONObject().put("status", "SUCCESS")
                    .put("data", JSONObject().put("description", "${SBP_BANKS[bankId]} переводит только с подтверждением")))
            }
            // A transfer by phone: its limits, the fee of an amount (an offer, or the limit it breaks), the banks, and sending it.
            "/v1/transfer/get_info" -> {
                val account = accounts[uid]?.takeIf { it.agreementId == request.optString("agreement_id") }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown agreement"))
                val transfer = Transfer("transfer-${transferCount.incrementAndGet()}", account).also { transfers[it.id] = it }
                // A pull into the account (me2me) comes from the user's own accounts: the bank check looks for the user's phone.
                if (request.optString("transfer_type") == "me2me") transfer.apply { me2me = true; phone = phoneOf(uid) }
                respond(exchange, 200, JSONObject().put("transfer_id", transfer.id).put("is_fps_on", true)
                    .put("min_limit", JSONObject().put("amount", MIN_TRANSFER.toPlainString()).put("description", "Не меньше ${MIN_TRANSFER.toPlainString()} ₽"))
                    .put("max_limit", JSONObject().put("amount", MAX_TRANSFER.toPlainString()).put("description", "Не больше ${MAX_TRANSFER.toPlainString()} ₽ за перевод")))
            }
            "/v1/transfer/get_fee" -> {
                val transfer = transfers[request.optString("transfer_id")]?.takeIf { it.account === accounts[uid] }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown transfer"))
                val amount = BigDecimal(request.getJSONObject("money").getString("amount"))
                val error = synchronized(this) {
                    when {
                        // A sent transfer keeps its amount.
                        transfer.status != null -> "Перевод уже отправлен"
                        // A pull is a top-up: its limits hold, from a bank where the user was found.
                        transfer.me2me && transfer.bankId == null -> "Банк не выбран"
                        transfer.me2me && amount < MIN_TOPUP -> "Не меньше ${MIN_TOPUP.toPlainString()} ₽"
                        transfer.me2me && amount > topupMax(transfer.account) -> "Не больше ${topupMax(transfer.account).toPlainString()} ₽"
                        transfer.me2me -> null.also {
                            transfer.offerId = "offer-${transfer.id}-${random.nextInt(1_000_000)}"
                            transfer.amount = amount
                        }
                        amount < MIN_TRANSFER -> "Не меньше ${MIN_TRANSFER.toPlainString()} ₽"
                        amount > MAX_TRANSFER -> "Не больше ${MAX_TRANSFER.toPlainString()} ₽ за перевод"
                        amount > transfer.account.balance -> "Недостаточно средств на счёте"
                        else -> null.also {
                            transfer.offerId = "offer-${transfer.id}-${random.nextInt(1_000_000)}"
                            transfer.amount = amount
                        }
                    }
                }
                respond(exchange, 200, error?.let { JSONObject().put("error", it) }
                    ?: JSONObject().put("offer_id", transfer.offerId).put("fee", "Без комиссии"))
            }
            "/v1/transfer/get_banks", "/v1/transfer/get_suggested_banks" -> {
                // The banks where the phone has an account come first; the transfer keeps the phone.
                transfers[request.optString("transfer_id")]?.takeIf { it.account === accounts[uid] && request.has("phone") }?.phone = request.getString("phone")
                respond(exchange, 200, banksOf(request.optString("phone")))
            }
            // Whether the transfer's phone has an account at the bank: its owner's name, or why not.
            "/v1/transfer/check_user_bank" -> {
                val transfer = transfers[request.optString("transfer_id")]?.takeIf { it.account === accounts[uid] && it.phone != null }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown transfer"))
                val bank = SBP_BANKS[request.optString("bank_id")] ?: return respond(exchange, 404, JSONObject().put("message", "Unknown bank"))
                val owner = ownerAt(transfer.phone, request.getString("bank_id"))?.also { transfer.bankId = request.getString("bank_id") }
                val check = owner?.let { JSONObject().put("status", "FOUND").put("receiver_name", it).put("header", JSONObject().put("title", "Перевод в $bank")) }
                    ?: JSONObject().put("status", "NOT_FOUND").put("error", "Нет счёта по этому номеру в банке $bank")
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("bank_check_result", check))
            }
            "/v1/transfer/confirm" -> {
                val transfer = synchronized(this) {
                    val offered = transfers.values.firstOrNull { it.offerId != null && it.offerId == request.optString("offer_id") && it.account === accounts[uid] }
                        ?: return respond(exchange, 404, JSONObject().put("message", "Unknown offer"))
                    // A transfer is sent once.
                    if (offered.status != null) return respond(exchange, 409, JSONObject().put("message", "Transfer already sent"))
                    offered.comment = request.optString("comment").ifEmpty { null }
                    // The balance may have changed since the offer.
                    offered.holdReads = transferHoldReads
                    if (offered.holdReads > 0) offered.status = "PROCESSING" else settle(offered)
                    offered
                }
                respond(exchange, 200, JSONObject().put("result", transferResult(transfer)))
            }
            "/v1/transfer/get_result" -> {
                val transfer = transfers[request.optString("transfer_id")]?.takeIf { it.account === accounts[uid] && it.status != null }
                    ?: return respond(exchange, 404, JSONObject().put("message", "Unknown transfer"))
                synchronized(this) { if (transfer.status == "PROCESSING" && --transfer.holdReads == 0) settle(transfer) }
                respond(exchange, 200, JSONObject().put("result", transferResult(transfer)))
            }
            // Transfers (version 2): the form's page lists the user's accounts money may go from (the main one, then the open
            // savings accounts), each with a button to each other of them, one to requisites (with the patterns of their fields)
            // and one to a phone (a link to the transfer screen); a BIC names its bank, and an account by requisites is checked
            // to be known and of the receiver's type;
            // a check refuses an amount outside a transfer's limits or over the balance it goes from, and describes the result
            // page of one it allows; a confirmation, past a second factor (and, signed, with its hmac), moves the money, kept as
            // sent; its result is asked by request id.
            // Version 2's receiver banks for the phone the list is tagged with, and whether the phone has an account at one.
            "/v1/transfers/get_banks", "/v1/transfers/get_suggested_banks" ->
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", banksOf(request.optString("tag"))))
            "/v1/transfers/check_user_bank" -> {
                val bank = SBP_BANKS[request.optString("bank_id")] ?: return respond(exchange, 200, fpsPayRefusal("Банк не найден"))
                val check = ownerAt(request.optString("phone"), request.getString("bank_id"))
                    ?.let { JSONObject().put("status", "FOUND").put("receiver_name", it).put("request_id", "check-${transferCount.incrementAndGet()}") }
                    ?: JSONObject().put("status", "NOT_FOUND").put("error", "Нет счёта по этому номеру в банке $bank")
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", check))
            }
            "/v1/transfers/get_page" -> {
                val own = selfAccounts(uid)
                val from = request.optString("agreement_id").ifEmpty { own.first().first }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("title", "Перевод")
                    .put("agreements", JSONArray(own.filter { it.first == from }.map { (id, title) ->
                        JSONObject().put("agreement_id", id).put("title", title).put("buttons", JSONArray(own.filter { it.first != id }.map { (target, name) ->
                            JSONObject().put("id", "self-$target").put("title", name).put("enabled", true).put("comment_field_enabled", false)
                                .put("self_transfer_payload", JSONObject().put("target_agreement_id", target).put("title", name))
                        } + requisitesButton() + JSONObject().put("id", "phone").put("title", "По телефону").put("enabled", true).put("comment_field_enabled", true)
                            .put("action", "bank://screen.open/transfer?agreement_id=$id")))
                    }))))
            }
            // The bank a BIC names, and whether an account by requisites is known to be a person's or an organisation's as typed.
            "/v1/transfers/get_banks_by_bic" -> respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data",
                REQUISITE_BANKS[request.optString("bic")]?.let { JSONObject().put("banks", JSONArray().put(JSONObject().put("title", it))) }
                    ?: JSONObject().put("error_hint", "Банк с таким БИК не найден")))
            "/v1/transfers/check_account_bic" -> {
                val account = requisiteAccounts[request.optString("number")]
                val error = when {
                    account == null -> "Счёт не найден"
                    (account.inn != null) != (request.optString("number_type") == "LEGAL") ->
                        if (account.inn != null) "Это счёт организации" else "Это счёт физического лица"
                    else -> null
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("account_number_error", error)))
            }
            "/v1/transfers/check" -> {
                // A phone transfer, or one by requisites, is checked as a move out of its sender's account.
                val phone = phoneMove(uid, request)
                val requisites = requisitesMove(uid, request)
                val move = selfMove(uid, request) ?: phone?.let { SelfMove(it.account.agreementId, "", it.amount!!) }
                    ?: requisites?.let { SelfMove(account(uid).agreementId, "", it.amount) }
                    ?: return respond(exchange, 200, fpsPayRefusal("Счёт не найден"))
                val refusal = synchronized(this) {
                    when {
                        requisites != null && requisites.to == null -> requisites.refusal
                        move.amount < MIN_TRANSFER -> "Не меньше ${MIN_TRANSFER.toPlainString()} ₽"
                        move.amount > MAX_TRANSFER -> "Не больше ${MAX_TRANSFER.toPlainString()} ₽ за перевод"
                        move.amount > selfBalance(uid, move.from) -> "Недостаточно средств на счёте"
                        else -> null
                    }
                }
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject()
                    .put("transfer_allowed", refusal == null).put("tooltip", refusal).put("check_id", "check-${transferCount.incrementAndGet()}")
                    .put("result_page", phone?.let { phoneResultPage(it) } ?: requisites?.to?.let { requisitesResultPage(it, move.amount) } ?: selfResultPage(uid, move))))
            }
            "/v1/transfers/confirm", "/v2/transfers/confirm" -> {
                val phone = phoneMove(uid, request.optJSONObject("request") ?: JSONObject())
                val requisites = requisitesMove(uid, request.optJSONObject("request") ?: JSONObject())
                val move = selfMove(uid, request.optJSONObject("request") ?: JSONObject())
                    ?: phone?.let { SelfMove(it.account.agreementId, "", it.amount!!) }
                    ?: requisites?.to?.let { SelfMove(account(uid).agreementId, "", requisites.amount) }
                    ?: return respond(exchange, 200, fpsPayRefusal(requisites?.refusal ?: "Счёт не найден"))
                if (exchange.requestURI.path.startsWith("/v2") && request.optJSONObject("hmac")?.optString("value").isNullOrEmpty()) {
                    return respond(exchange, 200, fpsPayRefusal("Запрос не подписан"))
                }
                confirmedTrack(exchange, uid) ?: return askSecondFactor(exchange, uid)
                // A phone transfer is sent as version 1's are, kept with them.
                if (phone != null) {
                    synchronized(this) { transfers[phone.id] = phone.also { settle(it) } }
                    return respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data", JSONObject().put("status", phone.status).put("request_id", phone.id)))
                }
                val id = "transfer-${transferCount.incrementAndGet()}"
                val status = synchronized(this) {
                    if (move.amount > selfBalance(uid, move.from)) "FAILED" else "SUCCESS".also {
                        moveSelf(uid, move.from, move.amount.negate())
                        if (requisites == null) moveSelf(uid, move.to, move.amount)
                    }
                }
                // A transfer by requisites leaves the bank: it is kept apart from the moves between the user's own accounts.
                if (requisites != null) requisiteTransfers[id] = Triple(uid, requisites, status) else selfTransfers[id] = Triple(uid, move, status)
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("success_data", JSONObject().put("status", status).put("request_id", id)))
            }
            "/v1/transfers/get_result" -> {
                transfers[request.optString("request_id")]?.takeIf { it.account === accounts[uid] && it.status != null }?.let {
                    return respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("status", it.status).put("result_page", phoneResultPage(it))))
                }
                requisiteTransfers[request.optString("request_id")]?.takeIf { it.first == uid }?.let { (_, sent, status) ->
                    return respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("status", status)
                        .put("result_page", requisitesResultPage(sent.to!!, sent.amount))))
                }
                val (owner, move, status) = selfTransfers[request.optString("request_id")]?.takeIf { it.first == uid }
                    ?: return respond(exchange, 200, fpsPayRefusal("Перевод не найден"))
                respond(exchange, 200, JSONObject().put("status", "SUCCESS").put("data", JSONObject().put("status", status)
                    .put("result_page", selfResultPage(owner, move))))
            }
            else -> respond(exchange, 404, JSONObject().put("message", "Unknown method"))
        }
    }


    /** A transfer between two of a user's own accounts: [amount] from the account [from] into [to]. */
    data class SelfMove(val from: String, val to: String, val amount: BigDecimal)

    /** The transfers between their own accounts that users confirmed, by request id: the user, the transfer and its status. */
    private val selfTransfers = ConcurrentHashMap<String, Triple<Long, SelfMove, String>>()

    /** The transfers between [uid]'s own accounts that were sent, oldest first. */
    fun sentSelfTransfers(uid: Long): List<SelfMove> =
        selfTransfers.entries.filter { it.value.first == uid && it.value.third == "SUCCESS" }.sortedBy { it.key.removePrefix("transfer-").toInt() }.map { it.value.second }

    /** [uid]'s own accounts money may move between: the main one, then the open savings accounts (id, title). */
    private fun selfAccounts(uid: Long): List<Pair<String, String>> = synchronized(this) {
        listOf(account(uid).agreementId to "Счёт") + savings[uid]?.values.orEmpty().map { it.agreementId to it.name }
    }

    private fun selfBalance(uid: Long, agreementId: String): BigDecimal = synchronized(this) {
        if (agreementId == account(uid).agreementId) account(uid).balance else savings[uid]?.get(agreementId)?.balance ?: BigDecimal.ZERO
    }

    private fun moveSelf(uid: Long, agreementId: String, amount: BigDecimal) = synchronized(this) {
        if (agreementId == account(uid).agreementId) account(uid).balance += amount else savings[uid]?.get(agreementId)?.let { it.balance += amount }
    }

    /** The transfer between [uid]'s own accounts that a transfer request describes; null for another kind, or an account not theirs. */
    private fun selfMove(uid: Long, transfer: JSONObject): SelfMove? {
        val (from, to, money) = when (transfer.optString("type")) {
            "SELF" -> transfer.optJSONObject("self_transfer")?.let { Triple(it.optString("payee_id"), it.optString("sender_payment_method_id"), it.optJSONObject("money")) }
            "SELF_TOPUP" -> transfer.optJSONObject("self_topup")?.let { Triple(it.optString("sender_payment_method_id"), it.optString("payee_id"), it.optJSONObject("money")) }
            else -> null
        } ?: return null
        val own = selfAccounts(uid).map { it.first }
        if (from !in own || to !in own || from == to) return null
        return SelfMove(from, to, money?.optString("amount")?.toBigDecimalOrNull() ?: return null)
    }

    /** The phone transfer (SBP) from [uid]'s main account that a transfer request describes, not yet sent; null for another kind, or a phone without an account at its bank. */
    private fun phoneMove(uid: Long, transfer: JSONObject): Transfer? {
        val request = transfer.optJSONObject("phone_transfer")?.takeIf { transfer.optString("type") == "PHONE" } ?: return null
        val account = account(uid).takeIf { it.agreementId == request.optString("payee_id") } ?: return null
        ownerAt(request.optString("phone"), request.optString("bank_id")) ?: return null
        return Transfer("transfer-${transferCount.incrementAndGet()}", account).apply {
            phone = request.optString("phone")
            amount = request.optJSONObject("money")?.optString("amount")?.toBigDecimalOrNull() ?: return null
            comment = request.optString("comment").ifEmpty { null }
        }
    }

    /** An account at another bank that transfers by requisites may go to: its bank's BIC, its holder, and an organisation's INN. */
    data class RequisitesAccount(val number: String, val bic: String, val holder: String, val inn: String? = null)

    private val requisiteAccounts = ConcurrentHashMap<String, RequisitesAccount>()

    /** Makes [account] known to transfers by requisites. */
    fun addRequisitesAccount(account: RequisitesAccount) {
        requisiteAccounts[account.number] = account
    }

    /** A transfer by requisites of [amount] from the user's main account to the account [to], or the reason it has none. */
    data class RequisitesMove(val amount: BigDecimal, val to: RequisitesAccount?, val refusal: String?)

    /** The transfers by requisites that users confirmed, by request id: the user, the transfer and its status. */
    private val requisiteTransfers = ConcurrentHashMap<String, Triple<Long, RequisitesMove, String>>()

    /** The transfers by requisites sent from [uid]'s account: the account and the amount, oldest first. */
    fun sentRequisitesTransfers(uid: Long): List<Pair<String, BigDecimal>> =
        requisiteTransfers.entries.filter { it.value.first == uid && it.value.third == "SUCCESS" }
            .sortedBy { it.key.removePrefix("transfer-").toInt() }.map { it.value.second.to!!.number to it.value.second.amount }

    /**
     * The transfer by requisites (a person's or an organisation's) from [uid]'s main account that a transfer request
     * describes; null for another kind. The account is named by the SHA-256 of its number and must be at the bank of the
     * BIC sent, held by the person named (last and first name) or the organisation of the INN sent.
     */
    private fun requisitesMove(uid: Long, transfer: JSONObject): RequisitesMove? {
        val legal = transfer.optString("type") == "REQUISITES_LEGAL"
        val request = transfer.optJSONObject(if (legal) "requisites_legal" else "requisites_person")
            ?.takeIf { legal || transfer.optString("type") == "REQUISITES_PERSON" } ?: return null
        if (request.optString("payee_id") != account(uid).agreementId) return null
        val amount = request.optJSONObject("money")?.optString("amount")?.toBigDecimalOrNull() ?: return null
        val to = requisiteAccounts.values.firstOrNull { sha256(it.number) == request.optString("requisites_hash") && it.bic == request.optString("bank_id") }
            ?: return RequisitesMove(amount, null, "Счёт не найден в банке получателя")
        val holder = if (legal) request.optString("inn").takeIf { it == to.inn }?.let { to.holder }
        else "${request.optString("last_name")} ${request.optString("first_name")}".takeIf { it.equals(to.holder, ignoreCase = true) }
        return if (holder == null) RequisitesMove(amount, null, "Получатель не совпадает с владельцем счёта") else RequisitesMove(amount, to, null)
    }

    private fun sha256(text: String) =
        java.security.MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The form's button to a transfer by requisites, with the patterns each field of a person's and an organisation's must match. */
    private fun requisitesButton(): JSONObject {
        fun field(input: String, inputHint: String, unfocus: String, unfocusHint: String) = JSONObject()
            .put("input", JSONArray().put(JSONObject().put("regex", input).put("hint", inputHint)))
            .put("unfocus", JSONArray().put(JSONObject().put("regex", unfocus).put("hint", unfocusHint)))
        val account = field("\\d{0,20}", "Только цифры", "\\d{20}", "В номере счёта 20 цифр")
        val bic = field("\\d{0,9}", "Только цифры", "04\\d{7}", "БИК — 9 цифр, начинается с 04")
        val name = field("[А-Яа-яЁё -]*", "Только русские буквы", "[А-Яа-яЁё -]{1,50}", "Не длиннее 50 букв")
        val purpose = field(".{0,210}", "Не длиннее 210 знаков", ".{0,210}", "Не длиннее 210 знаков")
        return JSONObject().put("id", "requisites").put("title", "По реквизитам").put("enabled", true).put("comment_field_enabled", false)
            .put("requisites_person_payload", JSONObject().put("validation", JSONObject().put("payment_purpose", purpose)
                .put("account_number", account).put("middle_name", name).put("first_name", name).put("last_name", name).put("bic", bic)))
            .put("requisites_legal_payload", JSONObject().put("validation", JSONObject().put("payment_purpose", purpose)
                .put("account_number", account).put("inn", field("\\d{0,12}", "Только цифры", "\\d{10}|\\d{12}", "В ИНН 10 или 12 цифр"))
                .put("bic", bic).put("legal_name", field(".{0,160}", "Не длиннее 160 знаков", ".{1,160}", "Не длиннее 160 знаков"))))
    }

    private fun requisitesResultPage(to: RequisitesAccount, amount: BigDecimal) = JSONObject()
        .put("header", JSONObject().put("title", "Перевод по реквизитам"))
        .put("title", "${amount.toPlainString()} ₽")
        .put("description", to.holder)

    private fun phoneResultPage(transfer: Transfer) = JSONObject()
        .put("header", JSONObject().put("title", "Перевод по номеру телефона"))
        .put("title", "${transfer.amount!!.toPlainString()} ₽")
        .put("description", transfer.phone)

    private fun selfResultPage(uid: Long, move: SelfMove) = JSONObject()
        .put("header", JSONObject().put("title", "Перевод между счетами"))
        .put("title", "${move.amount.toPlainString()} ₽")
        .put("description", selfAccounts(uid).firstOrNull { it.first == move.to }?.second)

    /** The status and message of [transfer]. */
    private fun transferResult(transfer: Transfer) = JSONObject().put("status", transfer.status).put("message", when (transfer.status) {
        "SUCCESS" -> if (transfer.me2me) "Счёт пополнен" else "Перевод отправлен"
        "FAILED" -> if (transfer.me2me) "Сумма превышает лимит остатка на счёте" else "Недостаточно средств на счёте"
        else -> null
    })

    /**
     * What is wrong with an auto top-up's [fields]: an amount outside one top-up's limits, and for a top-up below a
     * threshold, a threshold that is missing, negative, or so high that a top-up from it would pass the largest balance.
     */
    private fun autoTopupErrors(account: Account, fields: JSONObject): JSONArray {
        val errors = JSONArray()
        fun refuse(field: String, message: String) = errors.put(JSONObject().put("field", field).put("message", message))
        val amount = fields.optString("amount").toBigDecimalOrNull()
        when {
            amount == null -> refuse("AMOUNT", "Укажите сумму")
            amount < MIN_TOPUP -> refuse("AMOUNT", "Не меньше ${MIN_TOPUP.toPlainString()} ₽")
            amount > MAX_BALANCE -> refuse("AMOUNT", "Не больше ${MAX_BALANCE.toPlainString()} ₽")
        }
        if (fields.optString("type") == "BALANCE_THRESHOLD") {
            val threshold = fields.optString("threshold").toBigDecimalOrNull()
            when {
                threshold == null || threshold.signum() < 0 -> refuse("THRESHOLD", "Укажите порог")
                threshold + (amount ?: BigDecimal.ZERO) > MAX_BALANCE -> refuse("THRESHOLD", "Порог слишком велик")
            }
        }
        return errors
    }

    /** The most one top-up may pay into [account]: what the balance still lacks of the account's cap. */
    private fun topupMax(account: Account) = (MAX_BALANCE - account.balance).max(BigDecimal.ZERO)

    private fun overLimit() = JSONObject().put("status", "FAIL").put("fail_data", JSONObject()
        .put("title", "Сумма больше лимита").put("description", "Можно оплатить до ${QR_PAYMENT_LIMIT.toPlainString()} ₽"))

    private fun money(amount: BigDecimal, account: Account) = JSONObject().put("amount", amount.toPlainString()).put("currency", account.currency)

    /** A transaction as a div: its title, its amount with the sign and the currency, its [status]; a list's row ([link]) opens its details. */
    private fun transactionDiv(account: Account, transaction: Transaction, link: Boolean = false, status: String = "Выполнена"): JSONObject {
        val items = JSONArray()
        listOf(transaction.title, amountText(account, transaction), status).forEach { items.put(JSONObject().put("type", "text").put("text", it)) }
        if (link) items.getJSONObject(0).put("action", JSONObject().put("log_id", "transaction").put("url", "bank://screen.open/transaction?id=${transaction.id}"))
        return columnDiv("transaction", items)
    }

    /** A transaction's amount with the sign and the currency, e.g. "+500 ₽". */
    private fun amountText(account: Account, transaction: Transaction): String {
        val sign = if (transaction.amount.signum() < 0) "−" else "+"
        val currency = if (account.currency == "RUB") "₽" else account.currency
        return "$sign${transaction.amount.abs().toPlainString()} $currency"
    }

    /** The account's requisites as a div: a column of caption and value texts. */
    private fun accountDetailsDiv(account: Account): JSONObject {
        val rows = listOf("Номер счёта" to account.number, "БИК" to BIC, "Валюта" to account.currency)
        val items = JSONArray()
        rows.forEach { (caption, value) ->
            items.put(JSONObject().put("type", "text").put("text", caption))
            items.put(JSONObject().put("type", "text").put("id", caption).put("text", value))
        }
        return columnDiv("account_details", items)
    }

    /**
     * The track of [uid] that the request's verification token confirms, used up by this request; null without one. A
     * request that names no operation (a card's status) is known by its token alone.
     */
    private fun confirmedTrack(exchange: HttpExchange, uid: Long): Track? {
        val token = exchange.requestHeaders.getFirst("X-Verification-Token")
        val id = exchange.requestHeaders.getFirst("X-Operation-Id") ?: tracks.values.firstOrNull { it.token == token }?.id
        return tracks[id.orEmpty()]?.takeIf { it.uid == uid && it.token != null && it.token == token }?.also { tracks.remove(it.id) }
    }

    /**
     * Holds the request back for a second factor on a new track of [uid]; a card's status names it as its authorization
     * ([authorization]).
     */
    private fun askSecondFactor(exchange: HttpExchange, uid: Long, authorization: Boolean = false) {
        val id = "track-${random.nextInt(Int.MAX_VALUE)}"
        tracks[id] = Track(id, uid)
        respond(exchange, 200, JSONObject().put("status", "AUTHENTICATION_REQUIRED").put(
            if (authorization) "authorization_info" else "authentication_data",
            JSONObject().put(if (authorization) "authorization_track_id" else "track_id", id)
        ))
    }

    /** A settings row that opens [action]. */
    private fun setting(key: String, title: String, action: String) = JSONObject().put("setting_id", key).put("title", title)
        .put("value", JSONObject().put("type", "GOTO").put("action", action))

    /** A div card [logId] of one state: a container of [items]. */
    private fun promoJson(promo: Promo) = JSONObject().put("promo_id", promo.id).put("promo_type", "CATEGORIES")
        .put("title", promo.title).put("subtitle", "Выберите до ${promo.maxCategories} категорий")
        .put("max_categories", promo.maxCategories)
        .put("categories", JSONArray(promo.categories.map { (id, title) ->
            JSONObject().put("id", id).put("title", title).put("subtitle", "").put("selection_type", "SELECTABLE")
                .put("percent", "5%").put("is_selected", id in promo.chosen)
        }))

    private fun columnDiv(logId: String, items: JSONArray): JSONObject =
        JSONObject().put("card", JSONObject().put("log_id", logId).put("states", JSONArray().put(
            JSONObject().put("state_id", 0).put("div", JSONObject().put("type", "container").put("items", items))
        )))

    /** An SBP bank as a me2me pull names it. */
    private fun me2meBank(bankId: String) = JSONObject().put("bank_id", bankId).put("title", SBP_BANKS[bankId])

    /** A page of the me2me debit's result: its [title] and [description] under the pulled [amount] and [bank]. */
    private fun me2mePage(bank: JSONObject, amount: String, title: String, description: String) = JSONObject()
        .put("header", JSONObject().put("title", amount).put("description", bank.getString("title")))
        .put("bank_info", bank).put("title", title).put("description", description)

    private fun fpsPayRefusal(title: String) = JSONObject().put("status", "FAIL").put("fail_data", JSONObject().put("title", title))

    /** A charge's 3-D Secure page: it asks the payer to confirm or decline the charge, and a form sent answers it. */
    private fun checkPage(exchange: HttpExchange, path: String, form: String) {
        val payment = topupPayments[path.substringAfterLast('/')]?.takeIf { it.check != null }
            ?: return respond(exchange, 404, JSONObject().put("message", "Unknown check"))
        if (exchange.requestMethod == "POST") confirm3ds(path, form.contains("answer=confirm"))
        val page = when (synchronized(this) { payment.check }) {
            "PENDING" -> "<form method=\"post\"><button name=\"answer\" value=\"confirm\">Подтвердить</button>" +
                "<button name=\"answer\" value=\"decline\">Отклонить</button></form>"
            "CONFIRMED" -> "Платёж подтверждён"
            else -> "Платёж отклонён"
        }
        val bytes = "<html><body>$page</body></html>".toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun respond(exchange: HttpExchange, code: Int, json: JSONObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() = server.stop(0)

    companion object {
        private const val BIC = "044525000"

        /** The picture of the savings dashboard's offer to open an account. */
        private const val SAVINGS_IMAGE = "https://avatars.acmefin.example/get-fintech/savings/no_accounts"
        /** The savings accounts' tariffs that open, with the name a new account gets; the reads an opening takes. */
        private val SAVINGS_TARIFFS = mapOf("saver" to "Накопительный счёт")
        private const val SAVINGS_OPENING_READS = 2

        /** The limits of one transfer by phone. */
        val MIN_TRANSFER = BigDecimal(10)
        val MAX_TRANSFER = BigDecimal(150_000)

        /** The banks of the fast payment system (SBP) by id. */
        private val SBP_BANKS = linkedMapOf("bank-north" to "Банк Север", "bank-south" to "Банк Юг", "bank-east" to "Банк Восток")

        /** The banks that transfers by requisites reach, by BIC. */
        private val REQUISITE_BANKS = mapOf("044525001" to "Банк Север", "044525002" to "Банк Юг", "044525003" to "Банк Восток")

        /** The least one top-up may be. */
        val MIN_TOPUP = BigDecimal(10)

        /** The amount and threshold a new auto top-up proposes. */
        private val DEFAULT_AUTO_TOPUP = BigDecimal(1000)
        private val DEFAULT_AUTO_TOPUP_THRESHOLD = BigDecimal(500)

        /** The amounts suggested for a top-up. */
        private val SUGGESTED_TOPUPS = listOf(500, 1000, 5000).map { BigDecimal(it) }

        /** The most an account may hold. */
        val MAX_BALANCE = BigDecimal(600_000)

        /** How many of the latest transactions the products screen shows. */
        private const val RECENT_TRANSACTIONS = 3

        /** The most one QR payment may be. */
        val QR_PAYMENT_LIMIT = BigDecimal(50_000)

        /** How many transactions the summary's first page holds. */
        const val INFO_PAGE = 20

        private val CARD_STATUSES = setOf("ACTIVE", "BLOCKED", "DELETED")

        /** A card's spending limits by key: the limit a new card has, the period's title, the most it may be. */
        val CARD_LIMITS = linkedMapOf(
            "day_limit" to Triple(BigDecimal(100_000), "В день", BigDecimal(500_000)),
            "month_limit" to Triple(BigDecimal(500_000), "В месяц", BigDecimal(1_500_000))
        )

        /** A second factor's code: its digits, the wrong tries it allows, the seconds before another may be sent. */
        const val CODE_LENGTH = 6
        const val CODE_ATTEMPTS = 3
        private const val CODE_RETRY_SECONDS = 30

        private val random = SecureRandom()

        /** The state services' sign-in page that identification opens. */
        const val ESIA_URL = "https://esia.example/authorize"

        /** The terms a card application offers, with the link to the full text. */
        const val CARD_TERMS_URL = "https://acmefin.example/legal/card_terms"
        private const val AGREEMENT_TERMS = "Выпуская карту, вы принимаете <a href=\"$CARD_TERMS_URL\">условия</a>"

        /** Starts a server on a free port of this machine. */
        fun start(): BankServer = BankServer(HttpServer.create(InetSocketAddress("localhost", 0), 0))
    }
}
