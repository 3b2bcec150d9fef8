// Stand-in for the station server that the station SDK (ru.elranor.android.sdk.navigator) talks to
// through its ClientApi. A small working server on this machine: it keeps its station catalogue and
// banners (what putStation and putBanners set; the map's objects are the catalogue's stations), and everything that clients send it:
// likes, reviews (and others' that putReview adds), the guides read, fuel settings, the split orders and their pay-off, the fuel of the map's prices, payment choices and orders, each kept per signed-in user (the
// X-Oauth-Token header) and answered from. An order is fuelled step by step, one step a status poll.
// Each user has discounts: those of the promo codes activated (putPromoCode sets the codes) and loyalty cards
// (putLoyaltyCard). Each user's wallet holds the bank cards that putCard adds, less those deleted, with the one selected,
// and below them the action rows that putWalletAction adds to every wallet (the card binding one among them).
// It also hands out MasterPass wallet tokens and order numbers, and answers each user's history (orders, totals,
// details, with the tips that putTips offers until one is sent) and corporate (taxi) account, which
// putCorporateAccount sets, with the taxi driver's home on it (the balance, the limit the driver sets, the taxi parks owed:
// putTaxiDebt), its business account (putBusinessAccount: name, email, payment method, limits, users; a user's
// id is its key here, so the account's history shows its users' orders too),
// the vehicles that a corporate card pays for (putVehicles), and its unpaid debts (putDebt): while a user owes, the restore of the order under way
// answers 409. A debt's pay-off is a payment that it creates at the payment backend given
// (paymentBackend); once that payment is paid, the debt is gone. At a station paid after fuelling, a pump's fuelling (startFuelling) is reported step by step, one step a
// pump status poll, until it is done and waits for its payment: the order then created at that pump is the fuelling done.
// A refueller's cabinet (putRefueller: Refueller.Account) and its transactions (putRefuellerTransaction), a page of
// ten at a time; a refueller that removes itself is gone.
// An order paid with a card that putCardCheck names waits for the user's 3-D Secure check (UserCheck): its validator
// points at the check page here, and confirming that page lets the order go on.
// Order statuses are also pushed (xiva): api/xiva/url hands a signed-in user the URL of a web socket (okhttp's
// MockWebServer), and a status changed other than by a poll (a cancel, a confirmed check) is sent to the user's sockets
// as the poll would answer it.
// The users' settings offer the store's in-app review once putInAppReview turns it on, the side menu's rows that
// putMenuFlags turns on, the user's business account, and where support is (putSupport).
// A finished order carries its bill (what was fuelled, the price and sum) and its receipt, whose page this server serves;
// its tips are offered until one is sent or the user says they refuelled it themselves. The wallet also lists the cards that
// the user bound at the payment backend given (paymentBackend), with the bank entry that putYandexBank sets. An order at a
// station paid by barcode (objectType 4) waits with its barcode, an image that this server draws, until scanBarcode.
// The app's start-up story is the one putIntroStory sets.
// Point the SDK at it with TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false).
package tankerserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class TankerServer : AutoCloseable {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()

    private val stations = ConcurrentHashMap<String, JsonObject>()
    private val likes = ConcurrentHashMap<String, MutableSet<String>>()
    private val reviews = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val orders = ConcurrentHashMap<String, Order>()
    private val fuelSettings = ConcurrentHashMap<String, String>()
    private val trainings = ConcurrentHashMap<String, MutableSet<String>>()
    private val mapPriceFuels = ConcurrentHashMap<String, String>()
    private val selectedPayments = ConcurrentHashMap<String, String>()
    private val deletedPayments = ConcurrentHashMap<String, MutableSet<String>>()
    private val corporateAccounts = ConcurrentHashMap<String, JsonObject>()
    private val debts = ConcurrentHashMap<String, JsonObject>()
    private val debtPurchases = ConcurrentHashMap<String, String>()

    /** The payment backend where a debt's pay-off is bought (api/debt/off); without one the pay-off is refused. */
    var paymentBackend: paymentserver.PaymentServer? = null
    private val taxiDebts = ConcurrentHashMap<String, MutableList<Pair<String, Double>>>()
    private val taxiLimits = ConcurrentHashMap<String, Double>()
    private val tipsOffers = ConcurrentHashMap<String, JsonObject>()
    private val sentTips = ConcurrentHashMap<String, JsonObject>()
    private val cards = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val walletActions = java.util.Collections.synchronizedList(mutableListOf<JsonObject>())
    private val promoCodes = ConcurrentHashMap<String, JsonObject>()
    private val activatedCoupons = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val loyaltyCards = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val businessAccounts = ConcurrentHashMap<String, JsonObject>()
    private val businessUsers = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val plusAccounts = ConcurrentHashMap<String, Pair<Double, Double>>()
    private val vehicles = ConcurrentHashMap<String, List<JsonObject>>()
    private val pumps = ConcurrentHashMap<String, Fuelling>()
    private val refuellers = ConcurrentHashMap<String, JsonObject>()
    private val helpNearby = ConcurrentHashMap<String, JsonObject>()
    private val refuellerTransactions = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val checkedCards = ConcurrentHashMap.newKeySet<String>()
    private val menuFlags = ConcurrentHashMap<String, JsonObject>()
    private val developers = ConcurrentHashMap.newKeySet<String>()
    private val refueledSelf = ConcurrentHashMap.newKeySet<String>()
    private val yandexBanks = ConcurrentHashMap<String, JsonObject>()

    /** The push side: the user of each subscription that api/xiva/url handed out, and of each open socket. */
    private val pushSubscriptions = ConcurrentHashMap<String, String>()
    private val pushSockets = ConcurrentHashMap<WebSocket, String>()
    private val push = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests += "GET ${request.requestUrl?.encodedPath}"
                val user = request.requestUrl?.queryParameter("sign")?.let { pushSubscriptions[it] } ?: return MockResponse().setResponseCode(403)
                return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        pushSockets[webSocket] = user
                    }

                    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                        pushSockets.remove(webSocket)
                        webSocket.close(code, null)
                    }

                    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                        pushSockets.remove(webSocket)
                    }
                })
            }
        }
    }

    /** The promo code rules (PromoCodeContent: url, text, title), as putPromoCodeRules set them. */
    @Volatile
    private var promoCodeRules: JsonObject? = null

    /** The constructor dialog that the server hands out (ConstructorViewData), as putConstructorDialog set it. */
    @Volatile
    private var constructorDialog: JsonObject? = null

    /** The promo banners that the server shows, for max-age seconds a fetch. */
    @Volatile
    private var banners: JsonObject? = null

    /** The story that the app shows once on its start (IntroStory: storyId, pages), as putIntroStory set it. */
    @Volatile
    private var introStory: JsonObject? = null

    /** Where users reach support (SupportSettings: chatId, formUrl, phone), as putSupport set it. */
    @Volatile
    private var support: JsonObject? = null

    /** Whether the server offers the users the store's in-app review (putInAppReview). */
    @Volatile
    private var inAppReview = false

    /** The map's pull-up menu (Menu: groups of tiles, height), as putMenu set it. */
    @Volatile
    private var menu: JsonObject? = null
    private val searchOffers = JsonArray()
    private val bannersMaxAge = 60L

    /** Every request as "METHOD path", in the order it came. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    private class Order(
        val id: String,
        val user: String,
        val stationId: String,
        val column: Int,
        val fuel: JsonObject,
        val price: Double,
        val sum: Double,
        val litre: Double,
    ) {
        var status: Int = CREATED
        var step: Int = 0
        var fuelled: Double = 0.0
        var ended: Long = 0L
        /** Days until the second half of an order paid in two parts (split) is due; null for an order paid whole. */
        var splitDays: Int? = null
        var splitRepaid = false
        var barcodeScanned = false
    }

    /** A fuelling at a pump of a station paid after fuelling: [litre] litres of [fuel], [fuelled] of them so far. */
    private class Fuelling(val fuel: JsonObject, val price: Double, val litre: Double) {
        var fuelled: Double = 0.0
    }

    init {
        http.createContext("/") { exchange -> runCatching { handle(exchange) }.onFailure { answer(exchange, 500, null) } }
    }

    fun start(): TankerServer = apply {
        http.start()
        push.start(InetAddress.getLoopbackAddress(), 0)
    }

    override fun close() {
        http.stop(0)
        push.shutdown()
    }

    /** Closes every open push socket (normal closure), as the push service does when it restarts. */
    fun closePushSockets() = pushSockets.keys.forEach { it.close(1000, "restart") }

    /** Offers the user with this token the charity of its settings (HelpNearby: isAvailable, landingUrl, title, ...). */
    fun putHelpNearby(token: String, help: JsonObject) {
        helpNearby[token] = help
    }

    /** Turns on the side menu rows of the user with this token (MenuFlags: showDiscounts, showLoyaltyCards, showReferral, showTollPass, showEvacuators). */
    fun putMenuFlags(token: String, flags: JsonObject) {
        menuFlags[token] = flags
    }

    /** Makes the user with this token a developer (the settings' isDeveloper): the side menu offers the developer settings. */
    fun putDeveloper(token: String) {
        developers += token
    }

    /** Sets where users reach support (SupportSettings: chatId, formUrl, phone); the users' settings carry it. */
    fun putSupport(settings: JsonObject) {
        support = settings
    }

    /** Gives the wallet of the user with this token its bank entry (YandexBank: cardId, canAdd, title, subscription, iconUrl). */
    fun putYandexBank(token: String, bank: JsonObject) {
        yandexBanks[token] = bank
    }

    /** What the pay desk does at a station paid by barcode: scans the order's barcode, and the order goes on. */
    fun scanBarcode(orderId: String) {
        orders[orderId]?.barcodeScanned = true
    }

    /** Sets the story that the app shows once on its start (IntroStory: storyId, pages). */
    fun putIntroStory(story: JsonObject) {
        introStory = story
    }

    /** Whether the user said that they refuelled the order of this id themselves (api/order/refueled-self): its tips are no longer offered. */
    fun refueledSelf(orderId: String): Boolean = orderId in refueledSelf

    /** Makes the user with this token a refueller with this cabinet (Refueller.Account: balance, phone, landings, ...). */
    fun putRefueller(token: String, account: JsonObject) {
        refuellers[token] = account
    }

    /** Adds a transaction (Refueller.Transaction: id, description, amount, date) to the refueller's list, newest last. */
    fun putRefuellerTransaction(token: String, transaction: JsonObject) {
        refuellerTransactions.getOrPut(token) { java.util.Collections.synchronizedList(mutableListOf()) } += transaction
    }

    /** Sets the promo banners that the server answers (BannerInfoResponse). */
    fun putBanners(info: JsonObject) {
        banners = info
    }

    /** Adds a fuel offer of the search on route (SearchOffer): id, title, subtitle, size. */
    fun putSearchOffer(offer: JsonObject) {
        synchronized(searchOffers) { searchOffers.add(offer) }
    }

    /** Sets the constructor dialog that the server answers (ConstructorViewData). */
    fun putConstructorDialog(dialog: JsonObject) {
        constructorDialog = dialog
    }

    /** Sets the corporate (taxi) account of the user with this token: corporation, balances and limits (TaximeterResponse). */
    fun putCorporateAccount(token: String, account: JsonObject) {
        corporateAccounts[token] = account
    }

    /** Adds what the taxi driver with this token owes the corporation (taxi park) [corpName]; the driver's home lists it. */
    fun putTaxiDebt(token: String, corpName: String, sum: Double) {
        taxiDebts.getOrPut(token) { java.util.Collections.synchronizedList(mutableListOf()) } += corpName to sum
    }

    /** Sets the business account of the user with this token (BusinessAccount.Info) and its users (BusinessAccount.User). */
    fun putBusinessAccount(token: String, account: JsonObject, users: List<JsonObject>) {
        businessAccounts[token] = account
        businessUsers[token] = java.util.Collections.synchronizedList(users.toMutableList())
    }

    /** Sets the vehicles that a corporate card pays for (CorpVehiclesInfo.Vehicle: vehicle_id, license_plate, model). */
    fun putVehicles(cardId: String, list: List<JsonObject>) {
        vehicles[cardId] = list
    }

    /** Orders paid with the card of this id first wait for the user's 3-D Secure check on this server's check page. */
    fun putCardCheck(cardId: String) {
        checkedCards += cardId
    }

    /** Adds a bank card to the wallet of the user with this token (Payment: id, type, system, name). */
    fun putCard(token: String, card: JsonObject) {
        cards.getOrPut(token) { java.util.Collections.synchronizedList(mutableListOf()) } += card
    }

    /** Adds an action row to every user's wallet (ActionItem: title, value, description, actionUrl). */
    fun putWalletAction(action: JsonObject) {
        walletActions += action
    }

    /** Gives the user with this token plus points: the balance held, and the percent of a sum that comes back as points. */
    fun putPlus(token: String, balance: Double, cashbackPercent: Double) {
        plusAccounts[token] = balance to cashbackPercent
    }

    /** Adds a promo code that users can activate, and the discount it gives (Discount). */
    fun putPromoCode(code: String, discount: JsonObject) {
        promoCodes[code.uppercase()] = discount
    }

    /** Adds a loyalty card (Discount) to the user with this token. */
    fun putLoyaltyCard(token: String, card: JsonObject) {
        loyaltyCards.getOrPut(token) { java.util.Collections.synchronizedList(mutableListOf()) } += card
    }

    /** Sets the promo code rules that the promo code form links to (PromoCodeContent). */
    fun putPromoCodeRules(rules: JsonObject) {
        promoCodeRules = rules
    }

    /** Sets the unpaid debt of the user with this token: its total and the orders owed (Debt.Response). */
    fun putDebt(token: String, debt: JsonObject) {
        debts[token] = debt
    }

    /** Sets the tips that the station's finished orders offer until one is sent (TipsResponse: sums, refuellers, payment). */
    fun putTips(stationId: String, tips: JsonObject) {
        tipsOffers[stationId] = tips
    }

    /** Sets the map's pull-up menu that the server answers (Menu: header, groups of tiles, height). */
    fun putInAppReview(available: Boolean) {
        inAppReview = available
    }

    fun putMenu(menu: JsonObject) {
        this.menu = menu
    }

    /** Adds another user's review of the station (StationFeedback.Message: message, fuel, rate, userName). */
    fun putReview(stationId: String, review: JsonObject) {
        reviews.getOrPut(stationId) { java.util.Collections.synchronizedList(mutableListOf()) } += review
    }

    /** The tip sent for an order (its orderId, tipsSum, tipsRecipient, msisdn and paymentType fields), if one was. */
    fun sentTip(orderId: String): JsonObject? = sentTips[orderId]

    /** Starts the fuelling of [litre] litres of the station's fuel [fuelId] at its pump [column] (a station paid after fuelling). */
    fun startFuelling(stationId: String, column: Int, fuelId: String, litre: Double) {
        val price = stations[stationId]?.getAsJsonArray("price")?.map { it.asJsonObject }
            ?.first { it.getAsJsonObject("fuel").get("id").asString == fuelId } ?: error("no fuel $fuelId at $stationId")
        pumps["$stationId:$column"] = Fuelling(price.getAsJsonObject("fuel"), price.get("cost").asDouble, litre)
    }

    /**
     * Adds a station to the catalogue, in the form the station card reads (StationInfo). Its finished orders offer
     * feedback when it has feedbackEnabled, with its "feedback" settings (StationFeedback.Settings), and its pumps
     * answer its "experiment" (ExperimentPostPay: showPayments).
     */
    fun putStation(info: JsonObject) {
        stations[info.getAsJsonObject("station").get("id").asString] = info
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        val query = params(exchange.requestURI.rawQuery)
        val body = if (exchange.requestMethod == "POST") exchange.requestBody.reader().readText() else ""
        val form = params(body)
        val user = exchange.requestHeaders.getFirst("X-Oauth-Token").orEmpty()
        val p = query + form
        requests += "${exchange.requestMethod} /$path"
        when ("${exchange.requestMethod} $path") {
            "GET api/station/info" -> station(p["stationId"], user)?.let { answer(exchange, 200, it) } ?: answer(exchange, 404, null)
            "GET api/station/feedbacks" -> answer(exchange, 200, feedbacks(p["stationId"].orEmpty(), p["page"]?.toIntOrNull() ?: 0))
            "POST api/station/like" -> authorized(exchange, user) { answer(exchange, 200, like(p["stationId"].orEmpty(), user, p["like"] == "true")) }
            "POST api/order/create" -> authorized(exchange, user) { createOrder(exchange, user, p) }
            "GET api/order/polling" -> orders[p["orderId"]]?.takeIf { it.user == user }?.let { answer(exchange, 200, poll(it)) } ?: answer(exchange, 404, null)
            "GET api/order/validator" -> orders[p["validatorId"]]?.takeIf { it.user == user && it.status == USER_CHECK }?.let {
                answer(exchange, 200, JsonObject().apply { addProperty("algoritm", "Card3ds"); addProperty("url3ds", "${url}3ds?orderId=${it.id}") })
            } ?: answer(exchange, 404, null)
            // The check page of the card's bank: confirming it (the form's post) lets the order go on.
            "GET 3ds" -> answerText(exchange, 200,
                "<form method=\"post\" action=\"3ds/confirm\"><input type=\"hidden\" name=\"orderId\" value=\"${p["orderId"]}\"><button>Confirm</button></form>")
            "POST 3ds/confirm" -> orders[p["orderId"]]?.takeIf { it.status == USER_CHECK }?.let { changeStatus(it, CREATED); answerText(exchange, 200, "Confirmed") }
                ?: answer(exchange, 404, null)
            "GET api/xiva/url" -> authorized(exchange, user) {
                val sign = UUID.randomUUID().toString()
                pushSubscriptions[sign] = user
                answer(exchange, 200, JsonObject().apply { addProperty("xivaUrl", push.url("/v2/subscribe/websocket?sign=$sign").toString().replaceFirst("http", "ws")) })
            }
            "GET api/order/postpay" -> answer(exchange, 200, pumpStatus(p["stationId"].orEmpty(), p["column"]?.toIntOrNull() ?: 0))
            "POST api/order/cancel" -> answer(exchange, 200, JsonObject().apply { addProperty("result", cancel(p["orderId"], user)) })
            "GET api/debt" -> debts[user]?.let { answer(exchange, 200, it) } ?: answer(exchange, 204, null)
            // A debt's pay-off: its sum becomes a purchase at the payment backend, whose payment paid clears the debt.
            "POST api/debt/off" -> authorized(exchange, user) {
                val owed = debts[user]?.getAsJsonObject("total")?.get("debtSum")?.asDouble
                val token = owed?.let { paymentBackend?.createPayment(String.format(java.util.Locale.US, "%.2f", it), "RUB") }
                    ?: return answer(exchange, 404, null)
                debtPurchases[token] = user
                answer(exchange, 200, JsonObject().apply { addProperty("trustPurchaseToken", token) })
            }
            "GET api/debt/off/status" -> when (paymentBackend?.payments?.get(p["token"])?.status?.takeIf { debtPurchases[p["token"]] == user }) {
                null -> answer(exchange, 400, null)
                "success" -> { debts.remove(user); answer(exchange, 200, null) }
                else -> answer(exchange, 202, null)
            }
            "GET api/order/restore" -> if (debts.containsKey(user)) answer(exchange, 409, null) else orders.values.firstOrNull { it.user == user && it.status < COMPLETED }
                ?.let { answer(exchange, 200, restore(it)) } ?: answer(exchange, 204, null)
            "GET api/order/restore/all" -> answer(exchange, 200, JsonArray().apply {
                orders.values.filter { it.user == user && it.status < COMPLETED }.forEach { order ->
                    add(JsonObject().apply { addProperty("id", order.id); addProperty("orderKind", "Fuel") })
                }
            })
            "POST api/order/tips" -> authorized(exchange, user) {
                orders[p["orderId"]]?.takeIf { it.user == user && it.status == COMPLETED && tipsOffers.containsKey(it.stationId) }
                    ?.takeIf { sentTips.putIfAbsent(it.id, JsonObject().apply { p.forEach { (k, v) -> addProperty(k, v) } }) == null }
                    ?.let { answer(exchange, 200, null) } ?: answer(exchange, 409, null)
            }
            // The user refuelled the finished order themselves: its tips are no longer offered.
            "POST api/order/refueled-self" -> authorized(exchange, user) {
                orders[p["orderId"]]?.takeIf { it.user == user && it.status == COMPLETED }?.let { refueledSelf += it.id; answer(exchange, 200, null) }
                    ?: answer(exchange, 404, null)
            }
            // The refuellers that tips may go to: those of the station's tips.
            "GET api/order/tips/suggestions" -> answer(exchange, 200, JsonObject().apply {
                add("refuellers", tipsOffers[p["stationId"]]?.getAsJsonObject("tipsSettings")?.getAsJsonArray("refullers") ?: JsonArray())
            })
            "GET api/story/intro" -> introStory?.let { answer(exchange, 200, it) } ?: answer(exchange, 204, null)
            // A finished order's receipt, as the page that its link opens.
            "GET receipt" -> orders[p["orderId"]]?.takeIf { it.status == COMPLETED }?.let { order ->
                answerText(exchange, 200, "<html><body><h3>${brand(order.stationId)}</h3>" +
                    bill(order).getAsJsonArray("headers").joinToString("") { row ->
                        row.asJsonObject.let { "<p>${it.get("title").asString}: ${it.get("description").asString}</p>" }
                    } + "</body></html>")
            } ?: answer(exchange, 404, null)
            "POST api/order/feedback" -> authorized(exchange, user) { review(p, user); answer(exchange, 200, null) }
            "GET api/history" -> authorized(exchange, user) { answer(exchange, 200, history(historyOwners(user, p["token"]))) }
            "GET api/taximeter/payment" -> authorized(exchange, user) {
                answer(exchange, 200, corporateAccounts[user] ?: JsonObject().apply { addProperty("error", "No corporate account") })
            }
            "GET api/taximeter/home" -> authorized(exchange, user) {
                corporateAccounts[user]?.takeIf { it.has("availableBalance") }?.let { answer(exchange, 200, taxiHome(user, it)) } ?: answer(exchange, 404, null)
            }
            "GET api/taximeter/limit" -> authorized(exchange, user) {
                answer(exchange, 200, JsonObject().apply { addProperty("limit", taxiLimits[user]?.let(::money).orEmpty()) })
            }
            "POST api/taximeter/limit" -> authorized(exchange, user) {
                taxiLimits[user] = JsonParser.parseString(body).asJsonObject.get("limit").asDouble; answer(exchange, 200, null)
            }
            "GET api/history/split" -> authorized(exchange, user) {
                answer(exchange, 200, JsonObject().apply {
                    add("split", splitInfo(setOf(user)))
                    add("items", JsonArray().apply { splitOrders(setOf(user)).forEach { add(splitDebt(it)) } })
                })
            }
            "POST api/history/split/payoff" -> authorized(exchange, user) {
                splitOrders(setOf(user)).firstOrNull { it.id == p["orderId"] && !it.splitRepaid }?.let { it.splitRepaid = true; answer(exchange, 200, null) }
                    ?: answer(exchange, 409, JsonObject().apply { addProperty("message", "Nothing is owed on this order") })
            }
            "GET api/history/split/status" -> splitOrders(setOf(user)).firstOrNull { it.id == p["orderId"] }
                ?.let { answer(exchange, if (it.splitRepaid) 200 else 204, null) } ?: answer(exchange, 404, null)
            "GET api/history/statistic" -> authorized(exchange, user) { answer(exchange, 200, statistic(user)) }
            "GET api/history/details" -> orders[p["orderId"]]?.takeIf { it.user == user && it.status >= COMPLETED }
                ?.let { answer(exchange, 200, details(it)) } ?: answer(exchange, 404, null)
            "POST api/user/training" -> authorized(exchange, user) {
                trainings.getOrPut(user) { ConcurrentHashMap.newKeySet() } += p["training"].orEmpty(); answer(exchange, 200, null)
            }
            "POST api/user/settings/fuel" -> authorized(exchange, user) { fuelSettings[user] = p["fuelId"].orEmpty(); answer(exchange, 200, null) }
            "POST api/map/prices/state" -> authorized(exchange, user) {
                if (p["state"] == "true" && p["fuel"] != null) mapPriceFuels[user] = p["fuel"]!! else mapPriceFuels.remove(user)
                answer(exchange, 200, null)
            }
            "GET api/menu" -> menu?.let { answer(exchange, 200, it) } ?: answer(exchange, 204, null)
            "GET api/constructor/dialog" -> constructorDialog?.let { answer(exchange, 200, it) } ?: answer(exchange, 204, null)
            "POST api/search/route" -> answer(exchange, 200, searchOnRoute(JsonParser.parseString(body).asJsonObject))
            "GET api/map/objects" -> answer(exchange, 200, JsonObject().apply { add("stations", JsonArray().apply { stations.values.forEach { add(it.getAsJsonObject("station")) } }) })
            "GET api/search/offers" -> answer(exchange, 200, JsonObject().apply { add("offers", synchronized(searchOffers) { searchOffers.deepCopy() }) })
            "GET api/user/settings" -> answer(exchange, 200, settings(user))
            "GET api/refueller" -> authorized(exchange, user) { refuellers[user]?.let { answer(exchange, 200, it) } ?: answer(exchange, 404, null) }
            "GET api/refueller/transactions" -> authorized(exchange, user) {
                val all = refuellerTransactions[user].orEmpty().reversed()
                val page = (p["page"]?.toIntOrNull() ?: 0) * PAGE
                answer(exchange, 200, JsonObject().apply {
                    addProperty("next", page + PAGE < all.size)
                    add("items", JsonArray().apply { all.drop(page).take(PAGE).forEach { add(it) } })
                })
            }
            "DELETE api/refueller" -> authorized(exchange, user) { refuellers.remove(user); answer(exchange, 200, null) }
            "GET api/banner" -> banners?.let {
                exchange.responseHeaders.add("Cache-Control", "max-age=$bannersMaxAge")
                exchange.responseHeaders.add("Expires", httpDate(System.currentTimeMillis() + bannersMaxAge * 1000))
                answer(exchange, 200, it)
            } ?: answer(exchange, 204, null)
            "GET api/user/discounts" -> authorized(exchange, user) { answer(exchange, 200, discounts(user, coupons = true, loyalty = false)) }
            "GET api/user/loyalty" -> authorized(exchange, user) { answer(exchange, 200, discounts(user, coupons = false, loyalty = true)) }
            "GET api/user/discounts/all" -> authorized(exchange, user) { answer(exchange, 200, discounts(user, coupons = true, loyalty = true)) }
            "GET api/user/loyalty/added" -> authorized(exchange, user) {
                answer(exchange, 200, JsonObject().apply {
                    add("cards", JsonArray().apply {
                        loyaltyCards[user].orEmpty().forEach { card ->
                            add(JsonObject().apply { add("name", card.get("title")); add("iconUrl", card.get("logoUrl")) })
                        }
                    })
                })
            }
            "GET api/user/loyalty/info" -> loyaltyCards[user].orEmpty().firstOrNull { it.get("id").asString == p["id"] }
                ?.let { answer(exchange, 200, it) } ?: answer(exchange, 404, null)
            "DELETE api/user/loyalty" -> authorized(exchange, user) {
                loyaltyCards[user]?.removeIf { it.get("id").asString == p["id"] }; answer(exchange, 200, null)
            }
            "POST api/user/coupon" -> authorized(exchange, user) { activateCoupon(exchange, user, p["coupon"].orEmpty()) }
            "GET api/user/coupon/content" -> promoCodeRules?.let { answer(exchange, 200, it) } ?: answer(exchange, 204, null)
            "GET api/order/checkout" -> authorized(exchange, user) { checkout(exchange, user, p) }
            "GET api/order/vehicles" -> authorized(exchange, user) { answer(exchange, 200, vehiclesOf(p)) }
            "GET api/payments" -> authorized(exchange, user) { answer(exchange, 200, payments(user)) }
            "POST api/payments/select" -> authorized(exchange, user) { selectedPayments[user] = p["id"].orEmpty(); answer(exchange, 200, null) }
            "DELETE api/payments" -> authorized(exchange, user) {
                deletedPayments.getOrPut(user) { mutableSetOf() } += p["id"].orEmpty(); answer(exchange, 200, null)
            }
            "GET business" -> authorized(exchange, user) { businessAccounts[user]?.let { answer(exchange, 200, businessInfo(user, it)) } ?: answer(exchange, 404, null) }
            "POST business/name", "POST business/email" -> authorized(exchange, user) {
                businessAccounts[user]?.let { it.addProperty(path.substringAfter('/'), p["value"]); answer(exchange, 200, null) } ?: answer(exchange, 404, null)
            }
            "GET business/users" -> authorized(exchange, user) {
                businessUsers[user]?.let { users ->
                    answer(exchange, 200, JsonObject().apply {
                        addProperty("selfId", user)
                        add("users", JsonArray().apply { synchronized(users) { users.forEach { add(it) } } })
                    })
                } ?: answer(exchange, 404, null)
            }
            "POST business/user" -> authorized(exchange, user) { businessUsers[user]?.let { putBusinessUser(it, p); answer(exchange, 200, null) } ?: answer(exchange, 404, null) }
            "DELETE business/user" -> authorized(exchange, user) {
                businessUsers[user]?.takeIf { users -> users.removeIf { it.get("id").asString == p["id"] } }
                    ?.let { answer(exchange, 200, null) } ?: answer(exchange, 404, null)
            }
            "POST business/limit" -> authorized(exchange, user) {
                businessAccounts[user]?.let { account ->
                    account.add("limit", JsonObject().apply {
                        addProperty("kind", p["kind"])
                        p["day"]?.toDoubleOrNull()?.let { addProperty("day", it) }
                        p["month"]?.toDoubleOrNull()?.let { addProperty("month", it) }
                    })
                    answer(exchange, 200, null)
                } ?: answer(exchange, 404, null)
            }
            // MasterPass: a wallet token for the signed-in user's phone, and a fresh order number.
            "GET user/payment/masterpass/token" -> authorized(exchange, user) {
                answer(exchange, 200, JsonObject().apply { addProperty("token", UUID.randomUUID().toString()); addProperty("dateExpire", "") })
            }
            "GET user/payment/masterpass/order-number" -> answer(exchange, 200, JsonObject().apply { addProperty("orderNo", UUID.randomUUID().toString()) })
            else -> answer(exchange, 404, null)
        }
    }

    /** The stations (with a location) within 300 m of the route's points, in the order the route meets them (SearchRouteResponse). */
    private fun searchOnRoute(request: JsonObject) = JsonObject().apply {
        val route = request.getAsJsonArray("route").map { it.asJsonArray.let { p -> p[0].asDouble to p[1].asDouble } }
        add("stations", JsonArray().apply {
            stations.values.mapNotNull { info ->
                val station = info.getAsJsonObject("station")
                val location = station.getAsJsonObject("location") ?: return@mapNotNull null
                val lat = location.get("lat").asDouble
                val lon = location.get("lon").asDouble
                val metres = { p: Pair<Double, Double> -> Math.hypot((p.first - lat) * 111_000, (p.second - lon) * 111_000 * Math.cos(Math.toRadians(lat))) }
                route.indexOfFirst { metres(it) <= 300 }.takeIf { it >= 0 }?.let { index ->
                    index to JsonObject().apply {
                        addProperty("id", station.get("id").asString)
                        addProperty("name", station.get("name").asString)
                        addProperty("lat", lat)
                        addProperty("lon", lon)
                    }
                }
            }.sortedBy { it.first }.forEach { add(it.second) }
        })
    }

    /** The business account as the account screen reads it: its stories and limits (none unless set) and how many users it has. */
    private fun businessInfo(user: String, account: JsonObject) = account.deepCopy().apply {
        if (!has("story")) add("story", JsonArray())
        if (!has("limit")) add("limit", JsonObject().apply { addProperty("kind", "Sum") })
        addProperty("userCount", businessUsers[user].orEmpty().size)
    }

    /** Adds the user of this id (an invitation: id and name), or renames it and sets its limits (absent limits are none). */
    private fun putBusinessUser(users: MutableList<JsonObject>, p: Map<String, String>) = synchronized(users) {
        val user = JsonObject().apply {
            addProperty("id", p["id"].orEmpty())
            addProperty("name", p["name"])
            add("limit", JsonObject().apply {
                p["dayLimit"]?.toDoubleOrNull()?.let { addProperty("day", it) }
                p["monthLimit"]?.toDoubleOrNull()?.let { addProperty("month", it) }
            })
        }
        val index = users.indexOfFirst { it.get("id").asString == p["id"] }
        if (index >= 0) users[index] = user else users += user
    }

    /** Whose orders a history shows: the user's and its business account users' (no or an empty filter), or the one of them that the filter names. */
    private fun historyOwners(user: String, filter: String?): Set<String> {
        val members = setOf(user) + businessUsers[user].orEmpty().map { it.get("id").asString }
        return if (filter.isNullOrEmpty()) members else members.filterTo(mutableSetOf()) { it == filter }
    }

    /** A page of the card's vehicles (those whose plate holds the query, if one is given), and whether more follow. */
    private fun vehiclesOf(p: Map<String, String>) = JsonObject().apply {
        val found = vehicles[p["cardId"]].orEmpty().filter { vehicle ->
            p["query"]?.let { vehicle.get("license_plate").asString.contains(it, ignoreCase = true) } ?: true
        }
        val offset = p["offset"]?.toIntOrNull() ?: 0
        val page = found.drop(offset).take(p["limit"]?.toIntOrNull() ?: found.size)
        add("vehicles", JsonArray().apply { page.forEach { add(it) } })
        addProperty("has_more", offset + page.size < found.size)
    }

    /** The user's discount groups: the discounts of the promo codes activated, and the loyalty cards. */
    private fun discounts(user: String, coupons: Boolean, loyalty: Boolean) = JsonArray().apply {
        fun group(title: String, items: List<JsonObject>) = JsonObject().apply {
            addProperty("title", title)
            add("items", JsonArray().apply { items.forEach { add(it) } })
        }
        activatedCoupons[user].orEmpty().takeIf { coupons && it.isNotEmpty() }?.let { add(group("Promo codes", it)) }
        loyaltyCards[user].orEmpty().takeIf { loyalty && it.isNotEmpty() }?.let { add(group("Loyalty cards", it)) }
    }

    /** A known promo code, not yet activated by the user, adds its discount to the user's; else 404 or 409 with the reason. */
    private fun activateCoupon(exchange: HttpExchange, user: String, code: String) {
        val discount = promoCodes[code.uppercase()] ?: return answerText(exchange, 404, "Unknown promo code")
        val activated = activatedCoupons.getOrPut(user) { java.util.Collections.synchronizedList(mutableListOf()) }
        if (activated.any { it.get("id") == discount.get("id") }) return answerText(exchange, 409, "The promo code is already activated")
        activated += discount
        answer(exchange, 200, null)
    }

    private fun answerText(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
        exchange.close()
    }

    /**
     * The user's wallet: the cards not deleted (those put here and those the user bound at the payment backend), among them the
     * one last selected; the user's bank entry and charity.
     */
    private fun payments(user: String) = JsonObject().apply {
        val deleted = deletedPayments[user].orEmpty()
        val bound = paymentBackend?.cardsOf(user).orEmpty().map { card ->
            JsonObject().apply { addProperty("id", card.id); addProperty("type", "Yandex"); addProperty("system", card.system); addProperty("name", card.account) }
        }
        val kept = (cards[user].orEmpty() + bound).filter { it.get("id").asString !in deleted }
        add("credits", JsonArray().apply { kept.forEach { add(it) } })
        kept.firstOrNull { it.get("id").asString == selectedPayments[user] }?.let { add("payment", it) }
        if (walletActions.isNotEmpty()) add("actions", JsonArray().apply { synchronized(walletActions) { walletActions.forEach { add(it) } } })
        yandexBanks[user]?.let { add("yandexBank", it) }
        helpNearby[user]?.let { add("helpNearby", it) }
    }

    private fun station(id: String?, user: String): JsonObject? = stations[id]?.deepCopy()?.apply {
        add("like", likesOf(id.orEmpty(), user))
        trainings[user]?.let { done -> add("training", JsonArray().apply { done.forEach { add(it) } }) }
    }

    private fun likesOf(stationId: String, user: String) = JsonObject().apply {
        val voters = likes[stationId].orEmpty()
        addProperty("count", voters.size)
        addProperty("vote", user.isNotEmpty() && user in voters)
    }

    private fun like(stationId: String, user: String, like: Boolean): JsonObject {
        val voters = likes.getOrPut(stationId) { java.util.Collections.synchronizedSet(mutableSetOf()) }
        if (like) voters += user else voters -= user
        return likesOf(stationId, user)
    }

    private fun feedbacks(stationId: String, page: Int): JsonObject {
        val all = reviews[stationId].orEmpty().filter { it.has("message") }.reversed()
        val items = all.drop(page * PAGE).take(PAGE)
        return JsonObject().apply {
            addProperty("next", all.size > (page + 1) * PAGE)
            add("items", JsonArray().apply { items.forEach { add(it) } })
        }
    }

    private fun review(p: Map<String, String>, user: String) {
        val order = orders[p["orderId"]]?.takeIf { it.user == user } ?: return
        reviews.getOrPut(order.stationId) { java.util.Collections.synchronizedList(mutableListOf()) } += JsonObject().apply {
            addProperty("rate", p["stars"]?.toIntOrNull())
            p["message"]?.let { addProperty("message", it) }
            add("fuel", order.fuel.get("name"))
        }
    }

    /**
     * The user's settings: the fuels the stations sell (also as one filter group), and the one the user chose for the map
     * filter; the side menu's rows that putMenuFlags turned on, and the user's business account (putBusinessAccount) by name.
     */
    private fun settings(user: String) = JsonObject().apply {
        val fuels = stations.values.flatMap { it.getAsJsonArray("price")?.map { p -> p.asJsonObject.getAsJsonObject("fuel") }.orEmpty() }
            .distinctBy { it.get("id").asString }
        add("filters", JsonObject().apply {
            add("fuels", JsonArray().apply { fuels.forEach { add(it) } })
            add("groups", JsonArray().apply {
                add(JsonObject().apply { addProperty("title", "Fuel"); add("fuels", JsonArray().apply { fuels.forEach { add(it) } }) })
            })
            fuels.firstOrNull { it.get("id").asString == fuelSettings[user] }?.let { add("selectFuel", it) }
        })
        // The map's prices offer the catalogue's fuels, with the one the user turned them on for (api/map/prices/state).
        if (fuels.isNotEmpty()) add("showPrice", JsonObject().apply {
            add("items", JsonArray().apply { fuels.forEach { add(it) } })
            addProperty("currencySymbol", currency())
            mapPriceFuels[user]?.let { addProperty("selected", it) }
        })
        refuellers[user]?.let { account ->
            add("refuller", JsonObject().apply { addProperty("enable", true); add("acceptedOffer", account.get("acceptedOffer")) })
        }
        helpNearby[user]?.let { add("helpNearby", it) }
        menuFlags[user]?.let { add("menuFlags", it) }
        support?.let { add("supportSettings", it) }
        if (user in developers) addProperty("isDeveloper", true)
        businessAccounts[user]?.let { account -> add("businessAccount", JsonObject().apply { add("name", account.get("name")) }) }
        if (inAppReview) addProperty("inAppReviewAvailable", true)
        addProperty("md5", Integer.toHexString(toString().hashCode()))
    }

    private fun createOrder(exchange: HttpExchange, user: String, p: Map<String, String>) {
        val info = stations[p["station_id"]] ?: return answer(exchange, 404, null)
        val column = p["column"]?.toIntOrNull() ?: return answer(exchange, 400, null)
        val columns = info.getAsJsonObject("station").getAsJsonObject("columns")
        if (columns?.has(column.toString()) != true) return answer(exchange, 400, null)
        if (orders.values.any { it.stationId == p["station_id"] && it.column == column && it.status < COMPLETED }) {
            return answer(exchange, 400, null)
        }
        val price = info.getAsJsonArray("price")?.map { it.asJsonObject }
            ?.firstOrNull { it.getAsJsonObject("fuel").get("id").asString == p["fuel_id"] }
            ?: return answer(exchange, 400, null)
        val cost = price.get("cost").asDouble
        val volume = p["order_volume"]?.toDoubleOrNull()?.takeIf { it > 0 } ?: return answer(exchange, 400, null)
        val byLitres = p["order_type"].equals("liters", ignoreCase = true)
        val litre = if (byLitres) volume else round(volume / cost)
        val sum = if (byLitres) round(volume * cost) else volume
        val order = Order(p["order_id"]?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
            user, p["station_id"].orEmpty(), column, price.getAsJsonObject("fuel"), cost, sum, litre)
        if (p["payment_method_id"] in checkedCards) order.status = USER_CHECK
        if (p["split"] == "true") order.splitDays = p["split_days"]?.toIntOrNull() ?: 14
        // The payment of a fuelling done at a pump paid after fuelling: the order is that fuelling, and the pump is free again.
        pumps["${order.stationId}:$column"]?.takeIf { it.fuelled >= it.litre }?.let {
            pumps.remove("${order.stationId}:$column")
            order.fuelled = it.litre
            order.status = COMPLETED
            order.ended = System.currentTimeMillis()
        }
        orders[order.id] = order
        answer(exchange, 200, JsonObject().apply {
            addProperty("id", order.id)
            addProperty("columnId", order.column)
            addProperty("sum", order.sum)
            addProperty("litre", order.litre)
            add("fuel", order.fuel)
        })
    }

    /**
     * What an order at a station's column costs (PaymentCheckout): the offer for its fuel, type and volume, the payment
     * method (the wallet's card of id giftToken, else the one selected), and the user's plus points: with giftUsed the
     * balance pays part of the sum, else a share of the sum comes back as points.
     */
    private fun checkout(exchange: HttpExchange, user: String, p: Map<String, String>) {
        val info = stations[p["station"]] ?: return answer(exchange, 404, null)
        val price = info.getAsJsonArray("price")?.map { it.asJsonObject }
            ?.firstOrNull { p["fuelType"] == null || it.getAsJsonObject("fuel").get("id").asString == p["fuelType"] }
            ?: return answer(exchange, 400, null)
        val cost = price.get("cost").asDouble
        val volume = p["volume"]?.toDoubleOrNull()?.takeIf { it > 0 } ?: return answer(exchange, 400, null)
        val byLitres = p["orderType"].equals("liters", ignoreCase = true)
        val sum = if (byLitres) round(volume * cost) else volume
        val plus = plusAccounts[user]
        val spent = if (plus != null && p["giftUsed"] == "true") minOf(plus.first, sum) else 0.0
        val wallet = payments(user)
        val card = wallet.getAsJsonArray("credits").map { it.asJsonObject }.firstOrNull { it.get("id").asString == p["giftToken"] }
            ?: wallet.getAsJsonObject("payment")
        answer(exchange, 200, JsonObject().apply {
            add("offer", JsonObject().apply {
                addProperty("orderType", if (byLitres) "Liters" else "Money")
                addProperty("orderVolume", volume)
                addProperty("sum", round(sum - spent))
                addProperty("litre", if (byLitres) volume else round(volume / cost))
                addProperty("priceFuel", cost)
                add("fuel", price.getAsJsonObject("fuel"))
            })
            card?.let { add("payment", it) }
            info.get("voiceHints")?.let { add("voiceNotificationModel", it) }
            // The station's tips: their sums, and the refuellers they may go to.
            tipsOffers[p["station"]]?.let { tips ->
                add("tips", JsonObject().apply { listOf("items", "custom", "min", "max").forEach { key -> tips.get(key)?.let { add(key, it) } } })
                tips.getAsJsonObject("tipsSettings")?.let { settings ->
                    settings.get("refullers")?.let { add("refullers", it) }
                    settings.get("cupMode")?.let { add("cupMode", it) }
                    settings.get("refullerDisable")?.let { add("refullerDisable", it) }
                }
            }
            plus?.let { (balance, percent) ->
                val cashback = if (spent > 0) 0.0 else Math.floor(sum * percent / 100)
                add("plus", JsonObject().apply {
                    addProperty("balance", balance)
                    addProperty("cashback", cashback)
                    addProperty("balanceTitle", "${spent.toInt()} points pay for the order")
                    addProperty("cashbackTitle", "${cashback.toInt()} points come back")
                })
            }
        })
    }

    /**
     * One step of the station's work a poll: accepted, then fuelling a quarter of the litres a step, then done (an order
     * in its check waits). Each step is a new timestamp; an order that waits or is over answers the last one again.
     */
    @Synchronized
    private fun poll(order: Order): JsonObject {
        when (order.status) {
            CREATED -> order.status = ACCEPTED
            ACCEPTED -> {
                // At a station paid by barcode the order waits, with its barcode, until the pay desk scans it.
                if (paidByBarcode(order) && !order.barcodeScanned) return status(order)
                order.status = FUELING
            }
            FUELING -> {
                order.fuelled = round(minOf(order.litre, order.fuelled + order.litre / 4))
                if (order.fuelled >= order.litre) {
                    order.status = COMPLETED
                    order.ended = System.currentTimeMillis()
                }
            }
            else -> return status(order)
        }
        order.step++
        return status(order)
    }

    /** An order's status changed other than by its poll: a new timestamp, and its user's push sockets hear the change. */
    @Synchronized
    private fun changeStatus(order: Order, next: Int) {
        order.status = next
        order.step++
        val event = JsonObject().apply {
            addProperty("uid", order.user)
            addProperty("service", "tanker")
            addProperty("operation", "OrderStatus")
            addProperty("message", gson.toJson(status(order)))
        }
        pushSockets.filterValues { it == order.user }.keys.forEach { it.send(gson.toJson(event)) }
    }

    /** The order's status as a poll answers it (OrderPollingResponse). */
    private fun status(order: Order) = JsonObject().apply {
        add("data", JsonObject().apply { addProperty("status", order.status.toString()) })
        addProperty("timestamp", order.step.toLong())
        addProperty("volume", order.fuelled)
        addProperty("volumeSum", round(order.fuelled * order.price))
        if (order.status == COMPLETED) add("order", completed(order))
        if (order.status == ACCEPTED && paidByBarcode(order) && !order.barcodeScanned) addProperty("barcode", barcode(order.id))
    }

    /** Whether the order's station is paid at its pay desk by the order's barcode (objectType BarcodePayment). */
    private fun paidByBarcode(order: Order) = stations[order.stationId]?.getAsJsonObject("station")?.get("objectType")?.asInt == BARCODE_PAYMENT

    /** The barcode of [code] as a PNG image in Base64: a bar a bit of its bytes, black for one, on a white field. */
    private fun barcode(code: String): String {
        val bits = code.toByteArray().flatMap { byte -> (7 downTo 0).map { byte.toInt() shr it and 1 == 1 } }
        val image = java.awt.image.BufferedImage(bits.size * 2 + 20, 60, java.awt.image.BufferedImage.TYPE_BYTE_BINARY)
        image.createGraphics().apply {
            color = java.awt.Color.WHITE
            fillRect(0, 0, image.width, image.height)
            color = java.awt.Color.BLACK
            bits.forEachIndexed { i, bit -> if (bit) fillRect(10 + i * 2, 5, 2, 50) }
            dispose()
        }
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }
        return java.util.Base64.getEncoder().encodeToString(png.toByteArray())
    }

    /** The state of a pump paid after fuelling (ColumnStatusResponse): free, one step more of its fuelling, or done with the offer to pay. */
    @Synchronized
    private fun pumpStatus(stationId: String, column: Int) = JsonObject().apply {
        add("experiment", stations[stationId]?.getAsJsonObject("experiment") ?: JsonObject())
        val pump = pumps["$stationId:$column"] ?: return@apply addProperty("status", "Free")
        pump.fuelled = round(minOf(pump.litre, pump.fuelled + pump.litre / 4))
        val sum = round(pump.fuelled * pump.price)
        if (pump.fuelled < pump.litre) {
            addProperty("status", "Fueling")
            addProperty("litre", pump.fuelled)
            addProperty("sum", sum)
            add("fuel", pump.fuel)
        } else {
            addProperty("status", "Completed")
            add("offers", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("orderType", "Liters")
                    addProperty("orderVolume", pump.litre)
                    addProperty("litre", pump.litre)
                    addProperty("sum", sum)
                    addProperty("priceFuel", pump.price)
                    add("fuel", pump.fuel)
                })
            })
        }
    }

    private fun completed(order: Order) = JsonObject().apply {
        addProperty("litreCompleted", order.fuelled)
        addProperty("sumPaidCompleted", round(order.fuelled * order.price))
        addProperty("priceFuel", order.price)
        add("fuel", order.fuel)
        addProperty("isShowFeedback", stations[order.stationId]?.get("feedbackEnabled")?.asBoolean == true)
        add("feedback", stations[order.stationId]?.getAsJsonObject("feedback") ?: JsonObject())
        add("bill", bill(order))
        tipsOf(order)?.let { add("tips", it) }
    }

    /** The tips that a finished order offers: its station's, until one is sent or the user refuelled it themselves. */
    private fun tipsOf(order: Order) = tipsOffers[order.stationId]?.takeIf { !sentTips.containsKey(order.id) && order.id !in refueledSelf }

    /** The station's brand as the user's orders show it: its brand, else its name. */
    private fun brand(stationId: String) = stations[stationId]?.getAsJsonObject("station")?.let { it.get("brand") ?: it.get("name") }?.asString

    /** The currency of the station's prices (its currencySymbol), else of the catalogue's first station that gives one, else the rouble. */
    private fun currency(stationId: String? = null) = (listOfNotNull(stationId?.let(stations::get)) + stations.values)
        .firstNotNullOfOrNull { it.get("currencySymbol")?.asString } ?: "₽"

    /** A finished order's bill (BillResponse): the sum paid, the fuel and litres, the bill's lines and the order's details. */
    private fun bill(order: Order) = JsonObject().apply {
        val sum = round(order.fuelled * order.price)
        val currency = currency(order.stationId)
        addProperty("title", "$sum $currency")
        addProperty("subtitle", "${order.fuel.get("name").asString}, ${order.fuelled} L")
        add("headers", JsonArray().apply {
            add(billRow(order.fuel.get("name").asString, "${order.fuelled} L"))
            add(billRow("Price", "${order.price} $currency"))
            add(billRow("Sum", "$sum $currency", "Total"))
        })
        add("rows", JsonArray().apply {
            add(billRow("Station", brand(order.stationId).orEmpty()))
            add(billRow("Pump", order.column.toString()))
            add(billRow("Order", order.id))
        })
    }

    /** A finished order's receipts (Receipt): the sale of what was fuelled, with the link of its page. */
    private fun receipts(order: Order) = JsonArray().apply {
        val page = "${url}receipt?orderId=${order.id}"
        add(JsonObject().apply {
            addProperty("id", "${order.id}-sell")
            addProperty("date", isoDate(order.ended))
            addProperty("sum", round(order.fuelled * order.price))
            addProperty("type", "Sell")
            addProperty("title", "Receipt")
            addProperty("url", page)
            addProperty("urlHtml", page)
        })
    }

    private fun cancel(orderId: String?, user: String): Boolean {
        val order = orders[orderId]?.takeIf { it.user == user && it.status < FUELING } ?: return false
        order.ended = System.currentTimeMillis()
        changeStatus(order, USER_CANCELED)
        return true
    }

    private fun restore(order: Order) = JsonObject().apply {
        addProperty("orderId", order.id)
        addProperty("status", order.status.toString())
        addProperty("columnId", order.column)
        addProperty("sum", order.sum)
        addProperty("litre", order.litre)
        add("fuel", order.fuel)
        add("station", stations[order.stationId])
    }

    private fun history(owners: Set<String>) = JsonObject().apply {
        addProperty("next", false)
        splitInfo(owners).takeIf { it.get("payCount").asInt > 0 }?.let { add("split", it) }
        add("items", JsonArray().apply {
            orders.values.filter { it.user in owners && it.status >= COMPLETED }.forEach { order ->
                add(JsonObject().apply {
                    addProperty("id", order.id)
                    addProperty("stationId", order.stationId)
                    addProperty("stationName", stations[order.stationId]?.getAsJsonObject("station")?.get("name")?.asString)
                    addProperty("brandName", brand(order.stationId))
                    addProperty("litreCompleted", order.fuelled)
                    addProperty("sumPaidCompleted", round(order.fuelled * order.price))
                    addProperty("columnId", order.column)
                    addProperty("status", if (order.status == COMPLETED) "Completed" else "Canceled")
                    addProperty("dateEnd", isoDate(order.ended))
                    add("fuel", order.fuel)
                })
            }
        })
    }

    /**
     * The taxi driver's home (Taximeter.Home): the corporate account's balance with the limit the driver set, the
     * corporations owed (the first two of them on the card), the split payments due and the last three orders.
     */
    private fun taxiHome(user: String, account: JsonObject) = JsonObject().apply {
        add("balance", JsonObject().apply {
            addProperty("amount", money(account.get("availableBalance").asDouble))
            taxiLimits[user]?.let { addProperty("limit", money(it)) }
            addProperty("canChangeLimit", true)
        })
        val owed = taxiDebts[user].orEmpty().toList()
        if (owed.isNotEmpty()) add("debts", JsonObject().apply {
            addProperty("title", "Debts to taxi parks")
            addProperty("subtitle", "${money(owed.sumOf { it.second })} to pay")
            addProperty("totalSum", money(owed.sumOf { it.second }))
            addProperty("maxItems", 2)
            addProperty("hint", "All debts: ${owed.size}")
            add("items", JsonArray().apply {
                owed.forEachIndexed { i, (corp, sum) ->
                    add(JsonObject().apply { addProperty("corpId", "corp$i"); addProperty("corpName", corp); addProperty("debtSum", money(sum)) })
                }
            })
        })
        val split = splitInfo(setOf(user))
        add("split", JsonObject().apply { add("countPays", split.get("payCount")); add("sumPays", split.get("nextSum")) })
        add("orders", JsonArray().apply {
            orders.values.filter { it.user == user && it.status == COMPLETED }.sortedByDescending { it.ended }.take(3).forEach { order ->
                add(JsonObject().apply {
                    addProperty("id", order.id)
                    add("fuelName", order.fuel.get("name"))
                    addProperty("stationName", stations[order.stationId]?.getAsJsonObject("station")?.get("name")?.asString)
                    addProperty("date", isoDate(order.ended))
                    addProperty("sum", money(order.fuelled * order.price))
                })
            }
        })
    }

    /** A sum as the taxi screens show it: two decimals after a comma. */
    private fun money(value: Double) = String.format(java.util.Locale("ru"), "%.2f", value)

    /** The finished orders of [owners] paid in two parts: half when fuelled, the other half split days later or when paid off. */
    private fun splitOrders(owners: Set<String>) = orders.values.filter { it.user in owners && it.status == COMPLETED && it.splitDays != null }

    /** What [owners] still owe on split orders (Split.DebtInfo). */
    private fun splitInfo(owners: Set<String>) = JsonObject().apply {
        val open = splitOrders(owners).filter { !it.splitRepaid }
        val owed = round(open.sumOf { it.fuelled * it.price / 2 })
        addProperty("payCount", open.size)
        addProperty("title", "Split payments: ${open.size}")
        addProperty("subtitle", "$owed to pay")
        addProperty("paySum", owed)
        addProperty("nextSum", owed.toString())
        addProperty("totalSum", round(open.sumOf { it.fuelled * it.price }).toString())
    }

    /** A split order as its debt (Split.DebtItem): both halves, the second paid once repaid. */
    private fun splitDebt(order: Order) = JsonObject().apply {
        val half = round(order.fuelled * order.price / 2)
        addProperty("id", order.id)
        addProperty("sumPaidCompleted", round(order.fuelled * order.price).toString())
        addProperty("debtSum", if (order.splitRepaid) "0.0" else half.toString())
        addProperty("status", if (order.splitRepaid) "Closed" else "Open")
        add("pays", JsonArray().apply {
            listOf(order.ended to "Success", order.ended + order.splitDays!! * 86_400_000L to if (order.splitRepaid) "Success" else "Next")
                .forEachIndexed { i, (date, type) ->
                    add(JsonObject().apply {
                        addProperty("id", "${order.id}-$i"); addProperty("date", isoDate(date)); addProperty("sum", half.toString()); addProperty("type", type)
                    })
                }
        })
    }

    /** The user's totals over all finished orders: count, litres and sum paid. */
    private fun statistic(user: String) = JsonObject().apply {
        val done = orders.values.filter { it.user == user && it.status == COMPLETED }
        add("total", JsonObject().apply {
            addProperty("id", "total")
            addProperty("count", done.size)
            addProperty("litre", round(done.sumOf { it.fuelled }))
            addProperty("sumPaid", round(done.sumOf { it.fuelled * it.price }))
            addProperty("sumDiscount", 0.0)
        })
        add("items", JsonArray())
    }

    /** A finished order: its status, station, and the bill (fuel, litres, price, sum). */
    private fun details(order: Order) = JsonObject().apply {
        val station = stations[order.stationId]?.getAsJsonObject("station")
        add("data", JsonObject().apply { addProperty("status", order.status.toString()) })
        add("station", JsonObject().apply {
            addProperty("stationId", order.stationId)
            addProperty("stationName", station?.get("name")?.asString)
            addProperty("brandName", brand(order.stationId))
            station?.get("location")?.let { add("stationGps", it) }
        })
        if (order.status == COMPLETED) add("bills", receipts(order))
        addProperty("currencySymbol", currency(order.stationId))
        add("order", JsonObject().apply {
            addProperty("id", order.id)
            addProperty("dateEnd", isoDate(order.ended))
            add("fuel", order.fuel)
            tipsOf(order)?.let { add("tips", it) }
            add("bill", bill(order))
        })
    }

    private fun billRow(title: String, description: String, type: String = "Default") = JsonObject().apply {
        addProperty("title", title)
        addProperty("description", description)
        addProperty("type", type)
    }

    private fun isoDate(millis: Long): String =
        java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            .format(java.util.Date(millis))

    private inline fun authorized(exchange: HttpExchange, user: String, block: () -> Unit) =
        if (user.isEmpty()) answer(exchange, 401, null) else block()

    private fun answer(exchange: HttpExchange, code: Int, body: Any?) {
        val bytes = body?.let { gson.toJson(it).toByteArray() }
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, if (bytes == null) -1 else bytes.size.toLong())
        bytes?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { '=' in it }.associate {
        val (k, v) = it.split('=', limit = 2)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun httpDate(millis: Long): String =
        java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("GMT") }
            .format(java.util.Date(millis))

    private fun round(value: Double) = Math.round(value * 100) / 100.0

    private companion object {
        const val PAGE = 10
        // StatusOrder's wire codes.
        const val CREATED = 1
        const val USER_CHECK = 5
        const val ACCEPTED = 15
        const val FUELING = 30
        const val COMPLETED = 50
        const val USER_CANCELED = 100
        // ObjectType's code of a station paid by barcode.
        const val BARCODE_PAYMENT = 4
    }
}
