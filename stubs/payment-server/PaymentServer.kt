// Stand-in for the payment backend that the payment SDK (com.yandex.payment.sdk) talks to: the
// mobile backend (payment methods, payments by token, binding verification, Google Pay and SBP
// token binding, of a Google Pay token only as a test issues it: issueGooglePayToken), the card API (card data for binding and payments, unbinding, payment status) and
// the fast-payment (SBP) bank directory. A small working server on this machine: it keeps the
// payments that merchants create, the cards each payer binds (per OAuth token) and what is paid,
// and answers from them. A binding, and a payment with a card enrolled in 3-D Secure, waits for its page to be confirmed; a fast payment
// waits for the bank to confirm it, and any other payment (card or bound SBP token) until a test settles it (settle: paid or
// declined). Point the SDK at it with the environment LOCALTESTING and the
// system property payment.backend.url = server.url.
package paymentserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

class PaymentServer : AutoCloseable {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val ids = AtomicInteger()

    /** A bound card; the bank asks for a 3-D Secure page before it pays with one [enrolled3ds]. */
    class Card(val id: String, val number: String, val expirationMonth: String, val expirationYear: String, val enrolled3ds: Boolean = false) {
        val account get() = number.take(6) + "****" + number.takeLast(4)
        val system get() = when {
            number.startsWith("220") -> "MIR"
            number.startsWith("4") -> "VISA"
            number.startsWith("5") || number.startsWith("2") -> "MasterCard"
            else -> "UNKNOWN"
        }
    }

    class Payment(val token: String, val amount: String, val currency: String) {
        var user: String? = null
        var method: String? = null
        var status = "new"
        /** The purchase whose 3-D Secure page the payment waits on, if its card asks for one. */
        var purchaseId: String? = null
    }

    private class Purchase(val id: String, val user: String, val card: Card?) {
        var confirmed = false
    }

    /** A bank app in the fast-payment directory. */
    class Bank(val name: String, val packageName: String, val schema: String)

    private val cards = ConcurrentHashMap<String, MutableMap<String, Card>>()
    private val sbpTokens = ConcurrentHashMap<String, MutableSet<String>>()
    private val pendingCards = ConcurrentHashMap<String, Card>()
    private val purchases = ConcurrentHashMap<String, Purchase>()
    val payments = ConcurrentHashMap<String, Payment>()
    val googlePayTokens = ConcurrentHashMap<String, String>()
    /** The Google Pay tokens that a test says Google Pay issued: its stand-in issues none. */
    private val issuedGooglePayTokens = ConcurrentHashMap.newKeySet<String>()
    private val banks = java.util.Collections.synchronizedList(mutableListOf<Bank>())

    /** Every request as "METHOD path", in the order it came. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { exchange ->
            runCatching { handle(exchange) }.onFailure { answer(exchange, 400, error("invalid_processing_request", it.message)) }
        }
    }

    fun start(): PaymentServer = apply { http.start() }

    override fun close() = http.stop(0)

    /** What a merchant's server does: registers a payment and gets its token. */
    fun createPayment(amount: String, currency: String): String {
        val token = "payment:" + UUID.randomUUID()
        payments[token] = Payment(token, amount, currency)
        return token
    }

    fun addBank(bank: Bank) {
        banks += bank
    }

    fun cardsOf(oauthToken: String): Collection<Card> = cards[oauthToken].orEmpty().values

    fun sbpTokensOf(oauthToken: String): Set<String> = sbpTokens[oauthToken].orEmpty()

    /** A card the payer [oauthToken] bound earlier. */
    fun putCard(oauthToken: String, number: String, expirationMonth: String, expirationYear: String, enrolled3ds: Boolean = false): Card {
        val card = Card("card-x" + ids.incrementAndGet(), number, expirationMonth, expirationYear, enrolled3ds)
        cards.getOrPut(oauthToken) { ConcurrentHashMap() }[card.id] = card
        return card
    }

    /** An SBP token the payer [oauthToken] bound earlier. */
    fun putSbpToken(oauthToken: String): String =
        ("sbp-" + ids.incrementAndGet()).also { sbpTokens.getOrPut(oauthToken) { mutableSetOf() } += it }

    /** What the payer does on the 3-D Secure page: confirms the purchase of [url]. */
    fun confirm3ds(url: String) {
        purchases[url.substringAfterLast('/')]?.confirmed = true
    }

    /** What Google Pay does for the payer: issues the payment token [token], which a binding may then bind. */
    fun issueGooglePayToken(token: String) {
        issuedGooglePayTokens += token
    }

    /** What the bank does with the card or SBP token payment [token] once it is asked for: pays it, or declines it. */
    fun settle(token: String, paid: Boolean) {
        payments.getValue(token).also { check(it.status == "wait_for_notification") { "payment $token is ${it.status}" } }
            .status = if (paid) "success" else "error"
    }

    /** What the bank app does once the payer accepts the fast payment of [paymentUrl]. */
    fun confirmSbp(paymentUrl: String) {
        val id = paymentUrl.substringAfterLast('/')
        payments.values.firstOrNull { it.token == id || it.token.endsWith(id) }?.let { it.status = "sbp_confirmed" }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        requests += "${exchange.requestMethod} $path"
        val body = if (exchange.requestMethod == "POST") exchange.requestBody.reader().readText() else ""
        val json = if (body.startsWith("{")) JSONObject(body) else JSONObject()
        val user = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("OAuth ")?.trim().orEmpty()
        val endpoint = path.substringAfterLast('/')
        if (path.contains("/3ds/")) return threeDs(exchange, endpoint)
        when (endpoint) {
            "c2bmembers.json" -> answer(exchange, 200, JSONObject().put("dictionary", JSONArray(banks.map {
                JSONObject().put("bankName", it.name).put("package_name", it.packageName).put("schema", it.schema)
            })))
            "payments" -> answer(exchange, 200, JSONObject().put("token", createPayment(json.getString("amount"), json.getString("currency"))))
            else -> if (user.isEmpty()) answer(exchange, 401, error("authorization", "OAuth token is missing")) else {
                val (code, reply) = authorized(endpoint, user, json, exchange)
                answer(exchange, code, reply)
            }
        }
    }

    private fun authorized(endpoint: String, user: String, json: JSONObject, exchange: HttpExchange): Pair<Int, JSONObject> = when (endpoint) {
        "payment_methods" -> 200 to success().put("payment_methods", methods(user))
        "init_payment" -> payments[json.getString("token")]?.takeIf { it.user == null || it.user == user }?.let {
            it.user = user
            200 to success().put("total", it.amount).put("currency", it.currency).put("payment_methods", methods(user))
        } ?: (404 to error("invalid_processing_request", "unknown payment token"))
        "bind_card" -> bindCard(user, json)
        "verify_binding" -> pendingCards[json.getString("binding_id")]?.let { card ->
            val purchase = Purchase("p" + ids.incrementAndGet(), user, card)
            purchases[purchase.id] = purchase
            200 to success().put("purchase_id", purchase.id)
        } ?: (404 to error("invalid_processing_request", "unknown binding"))
        "check_payment" -> purchases[json.getString("purchase_token")]?.takeIf { it.user == user }?.let { purchase ->
            val card = purchase.card!!
            if (!purchase.confirmed) {
                200 to JSONObject().put("status", "wait_for_notification").put("redirect_3ds_url", "$url/3ds/${purchase.id}")
                    .put("payment_method_full", card.id)
            } else {
                cards.getOrPut(user) { ConcurrentHashMap() }[card.id] = card
                200 to success().put("payment_method_full", card.id)
            }
        } ?: payments[json.getString("purchase_token")]?.takeIf { it.user == user }?.let { 200 to check(it, user) }
            ?: (404 to error("invalid_processing_request", "unknown purchase"))
        "unbind_card" -> if (cards[user]?.remove(json.getString("card_id")) != null) 200 to success()
            else 404 to error("invalid_processing_request", "no such card")
        "supply_payment_data" -> supply(user, json)
        "bind_google_pay_token" -> if (!issuedGooglePayTokens.remove(json.getString("token"))) {
            400 to error("invalid_processing_request", "unknown Google Pay token")
        } else {
            val id = "google_pay-" + ids.incrementAndGet()
            googlePayTokens[id] = json.getString("token")
            200 to success().put("payment_method", id).put("trust_payment_id", "trust-" + json.getString("order_id"))
        }
        "bind_sbp_token" -> {
            val payment = Payment("sbp-bind:" + UUID.randomUUID(), "0.00", "RUB").apply {
                this.user = user
                method = "new_sbp_token"
                status = "wait_for_notification"
            }
            payments[payment.token] = payment
            200 to JSONObject().put("status", "wait_for_notification").put("purchase_token", payment.token)
                .put("form_url", paymentUrl(payment))
        }
        else -> 404 to error("invalid_processing_request", "no such endpoint: ${exchange.requestURI.path}")
    }

    private fun bindCard(user: String, json: JSONObject): Pair<Int, JSONObject> {
        val number = json.getString("card_number")
        val month = json.getString("expiration_month").toIntOrNull() ?: 0
        val year = json.getString("expiration_year").toIntOrNull()?.let { if (it < 100) it + 2000 else it } ?: 0
        val now = java.util.Calendar.getInstance()
        return when {
            !luhn(number) -> 400 to error("invalid_processing_request", "invalid card number")
            year * 12 + month < now.get(java.util.Calendar.YEAR) * 12 + now.get(java.util.Calendar.MONTH) + 1 ->
                400 to error("expired_card", "card expired")
            else -> {
                val card = Card("card-x" + ids.incrementAndGet(), number, month.toString(), year.toString())
                pendingCards[card.id] = card
                200 to success().put("payment_method", card.id)
            }
        }
    }

    private fun supply(user: String, json: JSONObject): Pair<Int, JSONObject> {
        val payment = payments[json.getString("token")]?.takeIf { it.user == user }
            ?: return 404 to error("invalid_processing_request", "unknown payment token")
        val method = json.getString("payment_method")
        if (method == "new_card" && payment.status == "new") {
            val (code, checked) = bindCard(user, json)
            if (code != 200) return code to checked
            val card = pendingCards.remove(checked.getString("payment_method"))!!
            // A new card is kept for the payer only when asked to.
            if (json.optBoolean("bind")) cards.getOrPut(user) { ConcurrentHashMap() }[card.id] = card
        }
        val known = method == "new_card" || method == "sbp_qr" || method == "new_sbp_token" || method in cards[user].orEmpty() || method in sbpTokens[user].orEmpty()
        return when {
            payment.status != "new" -> 409 to error("invalid_processing_request", "payment already started")
            !known -> 400 to error("invalid_processing_request", "unknown payment method")
            else -> {
                payment.method = method
                payment.status = "wait_for_notification"
                cards[user]?.get(method)?.takeIf { it.enrolled3ds }?.let { card ->
                    payment.purchaseId = Purchase("p" + ids.incrementAndGet(), user, card).also { purchases[it.id] = it }.id
                }
                200 to success()
            }
        }
    }

    /** A card payment clears once it is settled (after its 3-D Secure page is confirmed); a fast payment once the bank confirms it. */
    private fun check(payment: Payment, user: String): JSONObject {
        val page = payment.purchaseId?.let(purchases::get)?.takeIf { !it.confirmed }
        if (page != null && payment.status == "wait_for_notification") {
            return JSONObject().put("status", payment.status).put("redirect_3ds_url", "$url/3ds/${page.id}")
        }
        val sbp = payment.method == "sbp_qr" || payment.method == "new_sbp_token"
        if (payment.status == "sbp_confirmed") {
            payment.status = "success"
            if (payment.method == "new_sbp_token") sbpTokens.getOrPut(user) { mutableSetOf() } += "sbp-" + ids.incrementAndGet()
        }
        val reply = JSONObject().put("status", payment.status)
        if (sbp && payment.status == "wait_for_notification") reply.put("processing_payment_form_url", paymentUrl(payment))
        return reply
    }

    private fun paymentUrl(payment: Payment) = "https://qr.nspk.example/" + payment.token.substringAfter(':')

    private fun threeDs(exchange: HttpExchange, id: String) {
        val purchase = purchases[id] ?: return answer(exchange, 404, error("invalid_processing_request", "unknown purchase"))
        if (exchange.requestMethod == "POST") purchase.confirmed = true
        val page = if (purchase.confirmed) "<html><body>Confirmed</body></html>"
        else "<html><body><form method=\"post\"><button>Confirm</button></form></body></html>"
        val bytes = page.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun methods(user: String) = JSONArray().apply {
        cards[user].orEmpty().values.forEach {
            put(JSONObject().put("id", it.id).put("payment_method", "card").put("account", it.account).put("system", it.system))
        }
        sbpTokens[user].orEmpty().forEach { put(JSONObject().put("id", it).put("payment_method", "sbp_token")) }
    }

    private fun luhn(number: String) = number.length in 12..19 && number.all(Char::isDigit) &&
        number.reversed().mapIndexed { i, c -> (c - '0').let { d -> if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d } }.sum() % 10 == 0

    private fun success() = JSONObject().put("status", "success")

    private fun error(code: String, description: String?) =
        JSONObject().put("status", "error").put("status_code", code).put("status_desc", description.orEmpty())

    private fun answer(exchange: HttpExchange, code: Int, body: JSONObject) {
        // An error also carries the mobile backend's fields: its HTTP code, the request's id and a message.
        if (body.optString("status") == "error") {
            body.put("code", code).put("req_id", "req-" + ids.incrementAndGet()).put("message", body.optString("status_desc"))
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
