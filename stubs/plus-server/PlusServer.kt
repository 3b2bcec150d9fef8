// Stand-in for the plus backend's GraphQL API that the plus SDK (com.yandex.plus) reads the user's
// Plus state and the badges from. A small working server on this machine: it keeps each user's
// subscription, balances and unread counter, and each place's badge, in memory, and answers a
// query's root fields plusState(uid) and badge(place) with the fields that the query selects.
// configs(serviceId) answers the SDK configuration it was given for the service, as key-value items.
// experiments(location, query_params, expIDs) answers the experiments it was given for query_params' service_name
// that the request's user (by its OAuth token) is in (only those of expIDs when the query names them): their flags,
// one triggered set each, and their test ids in cgi.
// A user it holds nothing for has no subscription and no points.
// Point the SDK at it with the system property "plus.backend.url" = server.url.
// It also answers the pay SDK's media billing REST calls at mediaBillingUrl: GET offers?target=&
// filterProductIds= (the offers it was given for the target, their purchase options narrowed to the
// listed ids), GET user/status (the features it was given for the OAuth token; 401 for a token
// it does not know), POST payment/native/submit (a card payment of a YANDEX offer: it makes an
// invoice that waits for payment on its 3-D Secure page) and GET invoice?invoiceId= (its status).
// GET composite-offers?target= (the composite offers it was given, else none), GET offer-details?positionId=
// (with checkSilentPaymentAvailability=true it adds isSilentInvoiceAvailable: whether the token's user has bound a card
// that may be charged without asking, bindCard)
// and GET/POST user/mailing-agreement (the agreement offered to the token's user, its tick saved) answer the
// tarifficator with the JSON of the pay SDK's models.
// POST payment/google/submit takes a Google Play purchase (signedData: Base64 of {data, signature}) of a
// GOOGLE_PLAY offer and makes an invoice for it that waits, like a card's, until a test settles it.
// POST invoice/create makes the invoice of a card payment of a composite offer it was given (positionId, tariffId,
// optionIds, paymentMethodId); it waits for 3-D Secure (WAIT_FOR_3DS) until a test settles it: SUCCESS (a tariff
// then gives the user basic-plus for a month, as a paid offer gives its features) or FAILED. With a card whose bank checks
// 3-D Secure (putCheck3ds), the invoice first answers its page (formUrl, served at mediaBillingUrl 3ds/<invoiceId>) until
// the page is confirmed (confirm3ds, or its form posted); then it waits for the bank (WAIT_FOR_NOTIFICATION).
// Nothing pays an invoice by itself: it waits until a test settles it (settleInvoice).
// GET user/collect-contacts and GET family/invite answer the contacts and family invite pages it was given for the
// token's user (putContactsPage, putFamilyInvitePage); without a family page, the user has no family to invite to.
// partnerLinkScreens(input: {language, optionNames}) answers the partner link screens it was given for the named options
// (putPartnerLinkScreen), each with its option's name as optionId; an option it holds none for has none.
// upsale(target, platform, region, purchasedSubscription) and darkUpsale(…) answer the light and the dark upsale it was
// given for the target (putUpsale); a target it holds none for has an upsale with no part. Queries may use fragments.
// It serves the plus home page at homeUrl: a plain HTML page of the user that the request's OAuth token
// names (setUserStatus), with their subscription and points as it keeps them; without a known token, the
// page asks to sign in. The page tells the SDK's bridge it is ready.
package plusserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class PlusServer : AutoCloseable {

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val gson = Gson()
    private val states = ConcurrentHashMap<String, JsonObject>()
    private val badges = ConcurrentHashMap<String, JsonObject>()
    private val offers = ConcurrentHashMap<String, MutableList<JsonObject>>()
    private val userStatuses = ConcurrentHashMap<String, JsonObject>()
    private val invoices = ConcurrentHashMap<String, JsonObject>()
    private val invoiceCount = java.util.concurrent.atomic.AtomicInteger()
    private val configurations = ConcurrentHashMap<String, Map<String, String>>()

    private val experiments = ConcurrentHashMap<String, MutableMap<Long, Pair<List<String>, Set<Long>?>>>()

    /**
     * An experiment of the service: its test id and its flags, each a JSON object as text; only the users of [uids]
     * are in it, every user (signed in or not) when it is null.
     */
    fun putExperiment(serviceName: String, testId: Long, flags: List<String>, uids: Set<Long>? = null) {
        experiments.getOrPut(serviceName) { ConcurrentHashMap() }[testId] = flags to uids
    }

    private val partnerLinkScreens = ConcurrentHashMap<String, JsonObject>()

    /** The partner link screen of the option [optionName]: the JSON of the query's screen fields but optionId. */
    fun putPartnerLinkScreen(optionName: String, screenJson: String) {
        partnerLinkScreens[optionName] = gson.fromJson(screenJson, JsonObject::class.java).apply {
            addProperty("__typename", "PartnerLinkScreen")
            addProperty("optionId", optionName)
        }
    }

    private val upsales = ConcurrentHashMap<String, Pair<JsonObject, JsonObject>>()

    /**
     * The upsale offered for [target], in the light and the dark theme: the JSON of the query's upsale fields (its
     * link, subscription or tariff part, each with a template).
     */
    fun putUpsale(target: String, upsaleJson: String, darkUpsaleJson: String) {
        fun typed(value: JsonElement, type: String): JsonElement = value.apply {
            if (isJsonObject) asJsonObject.apply {
                entrySet().forEach { (name, field) -> typed(field, if (name == "template") "UpsaleTemplate" else "Upsale" + name.replaceFirstChar(Char::uppercase)) }
                addProperty("__typename", type)
            }
        }
        upsales[target] = typed(gson.fromJson(upsaleJson, JsonObject::class.java), "Upsale").asJsonObject to
            typed(gson.fromJson(darkUpsaleJson, JsonObject::class.java), "Upsale").asJsonObject
    }

    /** The SDK configuration that the service's SDK gets: its keys and their values as text. */
    fun setSdkConfiguration(serviceId: String, values: Map<String, String>) { configurations[serviceId] = values }

    val url: String get() = "http://127.0.0.1:${http.address.port}/graphql"

    val mediaBillingUrl: String get() = "http://127.0.0.1:${http.address.port}/mediabilling/"

    val homeUrl: String get() = "http://127.0.0.1:${http.address.port}/home"

    init {
        http.createContext("/graphql") { exchange -> exchange.use { handle(it) } }
        http.createContext("/mediabilling/") { exchange -> exchange.use { handleMediaBilling(it) } }
        http.createContext("/home") { exchange -> exchange.use { handleHome(it) } }
        http.start()
    }

    /** The user's subscription (NO_PLUS, PLUS, FROZEN), points by currency and unread counter. */
    fun setPlusState(uid: Long, subscription: String, balances: Map<String, Double>, counter: Int = 0) {
        states[uid.toString()] = JsonObject().apply {
            addProperty("subscriptionStatus", subscription)
            addProperty("counter", counter)
            add("balances", JsonArray().apply {
                balances.forEach { (currency, amount) ->
                    add(JsonObject().apply { addProperty("amount", amount); addProperty("currency", currency) })
                }
            })
        }
    }

    /** The badge that a place shows: its text, link and where its glyph and counter sit (LEFT, RIGHT). */
    fun setBadge(place: String, text: String?, link: String?, showNotification: Boolean = false,
                 plusIconPosition: String? = null, counterPosition: String? = null) {
        badges[place] = JsonObject().apply {
            addProperty("text", text)
            addProperty("link", link)
            addProperty("showNotification", showNotification)
            addProperty("plusIconPosition", plusIconPosition)
            addProperty("counterPosition", counterPosition)
        }
    }

    /** The place shows no badge any more. */
    fun removeBadge(place: String) { badges.remove(place) }

    /** An offer of [target] for [period] (ISO-8601) with one purchase option [offerId] sold by [vendor] (GOOGLE_PLAY, YANDEX). */
    fun putOffer(target: String, offerId: String, title: String, vendor: String, price: String, currency: String, period: String = "P1M") {
        offers.getOrPut(target) { java.util.concurrent.CopyOnWriteArrayList() } += JsonObject().apply {
            addProperty("title", title)
            addProperty("commonPeriodDuration", period)
            add("features", JsonArray().apply { add("basic-plus") })
            addProperty("familySubscription", false)
            add("purchaseOptions", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("offerId", offerId)
                    addProperty("offerPositionId", "$target:$offerId")
                    addProperty("vendor", vendor)
                    addProperty("preferred", true)
                    add("price", JsonObject().apply { addProperty("value", price); addProperty("currency", currency) })
                })
            })
        }
    }

    /** The subscription status of the user signed in with [token]: [features] by name, each with its end in ms. */
    fun setUserStatus(token: String, uid: Long, login: String?, features: Map<String, Long>) {
        userStatuses[token] = JsonObject().apply {
            addProperty("uid", uid)
            addProperty("login", login)
            add("features", JsonArray().apply {
                features.forEach { (name, end) -> add(JsonObject().apply { addProperty("feature", name); addProperty("end", end) }) }
            })
        }
    }

    private val compositeOffers = ConcurrentHashMap<String, JsonObject>()
    private val offerDetails = ConcurrentHashMap<String, JsonObject>()
    private val mailingAgreements = ConcurrentHashMap<String, JsonObject>()

    /** The tarifficator's answers, as JSON of the pay SDK's models: a target's composite offers, an offer position's details, and the mailing agreement offered to the user signed in with [token]. */
    fun putCompositeOffers(target: String, offersJson: String) { compositeOffers[target] = gson.fromJson(offersJson, JsonObject::class.java) }
    fun putOfferDetails(positionId: String, detailsJson: String) { offerDetails[positionId] = gson.fromJson(detailsJson, JsonObject::class.java) }
    fun setMailingAgreement(token: String, agreementJson: String) { mailingAgreements[token] = gson.fromJson(agreementJson, JsonObject::class.java) }

    private val contactsPages = ConcurrentHashMap<String, JsonObject>()
    private val boundCards = ConcurrentHashMap<String, String>()

    /** The card that the user signed in with [token] lets the backend charge without asking (a silent payment). */
    fun bindCard(token: String, paymentMethodId: String) { boundCards[token] = paymentMethodId }

    /** The contacts page at [url] offered to the user signed in with [token] after a purchase, with its skip button's text. */
    fun putContactsPage(token: String, url: String, skipText: String?) {
        contactsPages[token] = JsonObject().apply { addProperty("url", url); addProperty("skipText", skipText); addProperty("alreadyCollected", false) }
    }

    private val familyInvitePages = ConcurrentHashMap<String, JsonObject>()

    /** The family invite page at [url] offered to the user signed in with [token] after a purchase; others are told they have no family. */
    fun putFamilyInvitePage(token: String, url: String, skipText: String?) {
        familyInvitePages[token] = JsonObject().apply { addProperty("url", url); addProperty("skipText", skipText) }
    }

    private val cards3ds = ConcurrentHashMap.newKeySet<String>()

    /** The bank of the card [paymentMethodId] asks for its 3-D Secure page before it pays an invoice with it. */
    fun putCheck3ds(paymentMethodId: String) { cards3ds += paymentMethodId }

    /** What the payer does on the 3-D Secure page at [url]: confirms it. */
    fun confirm3ds(url: String) {
        invoices[url.substringAfterLast('/')]?.takeIf { it.remove("formUrl") != null }?.addProperty("status", "WAIT_FOR_NOTIFICATION")
    }

    /** The invoices made so far, oldest first. */
    fun invoiceIds(): List<String> = invoices.keys().toList().sortedBy { it.removePrefix("invoice-").toInt() }

    /** Ends an invoice's wait: paid, the user gets the offer's features for its period; else it fails. */
    fun settleInvoice(invoiceId: String, paid: Boolean) {
        val invoice = invoices.getValue(invoiceId)
        val composite = invoice.has("positionId")
        invoice.addProperty("status", if (composite) (if (paid) "SUCCESS" else "FAILED") else if (paid) "HOLD" else "FAIL")
        invoice.addProperty("statusCode", if (paid) null else "payment_declined")
        if (!paid) return
        val offer = invoice.getAsJsonObject("offer") ?: return
        val days = mapOf('D' to 1L, 'W' to 7L, 'M' to 31L, 'Y' to 366L)
        val period = offer["commonPeriodDuration"].asString
        val end = System.currentTimeMillis() + period.drop(1).dropLast(1).toLong() * days.getValue(period.last()) * 86_400_000L
        val status = userStatuses.getValue(invoice["token"].asString)
        offer.getAsJsonArray("features").forEach { feature ->
            status.getAsJsonArray("features").add(JsonObject().apply { addProperty("feature", feature.asString); addProperty("end", end) })
        }
    }

    private fun submitNativePayment(token: String, form: Map<String, String>): JsonObject {
        val offer = offers[form["target"]].orEmpty().firstOrNull { offer ->
            offer.getAsJsonArray("purchaseOptions").any {
                it.asJsonObject["offerId"].asString == form["productId"] && it.asJsonObject["vendor"].asString == "YANDEX"
            }
        } ?: return JsonObject().apply { addProperty("status", "FAIL"); addProperty("statusCode", "unknown_product") }
        val invoiceId = "invoice-${invoiceCount.incrementAndGet()}"
        invoices[invoiceId] = JsonObject().apply {
            addProperty("status", "WAIT_FOR_PAYMENT")
            addProperty("redirectUrl", "${mediaBillingUrl}3ds/$invoiceId")
            addProperty("token", token)
            addProperty("paymentMethodId", form["paymentMethodId"])
            add("offer", offer)
        }
        return JsonObject().apply { addProperty("invoiceId", invoiceId); addProperty("status", "SUCCESS") }
    }

    private fun submitGoogleReceipt(token: String, form: Map<String, String>): JsonObject {
        val signed = gson.fromJson(String(java.util.Base64.getDecoder().decode(form["signedData"].orEmpty())), JsonObject::class.java)
        val purchase = gson.fromJson(signed["data"].asString, JsonObject::class.java)
        val products = purchase["productIds"]?.asJsonArray?.map { it.asString } ?: listOfNotNull(purchase["productId"]?.asString)
        val offer = offers.values.flatten().firstOrNull { offer ->
            offer.getAsJsonArray("purchaseOptions").any { it.asJsonObject["offerId"].asString in products && it.asJsonObject["vendor"].asString == "GOOGLE_PLAY" }
        } ?: return JsonObject().apply { addProperty("status", "FAIL"); addProperty("statusCode", "unknown_product") }
        val invoiceId = "invoice-${invoiceCount.incrementAndGet()}"
        invoices[invoiceId] = JsonObject().apply {
            addProperty("status", "WAIT_FOR_PAYMENT")
            addProperty("token", token)
            addProperty("purchaseToken", purchase["purchaseToken"].asString)
            add("offer", offer)
        }
        return JsonObject().apply { addProperty("invoiceId", invoiceId); addProperty("status", "SUCCESS") }
    }

    private fun createInvoice(token: String, form: Map<String, String>): JsonObject {
        val known = compositeOffers.values.any { offers ->
            offers.getAsJsonArray("offers").any { it.asJsonObject["positionId"]?.asString == form["positionId"] }
        }
        if (!known) return JsonObject().apply { addProperty("status", "FAILED"); addProperty("statusCode", "unknown_offer") }
        val invoiceId = "invoice-${invoiceCount.incrementAndGet()}"
        invoices[invoiceId] = JsonObject().apply {
            addProperty("status", "WAIT_FOR_3DS")
            addProperty("token", token)
            addProperty("positionId", form["positionId"])
            addProperty("paymentMethodId", form["paymentMethodId"])
            if (form["paymentMethodId"] in cards3ds) addProperty("formUrl", "${mediaBillingUrl}3ds/$invoiceId")
            // A tariff is a month of Plus, as an offer put with putOffer's defaults; options alone give no feature.
            if (!form["tariffId"].isNullOrEmpty()) add("offer", JsonObject().apply {
                addProperty("commonPeriodDuration", "P1M")
                add("features", JsonArray().apply { add("basic-plus") })
            })
        }
        return JsonObject().apply { addProperty("invoiceId", invoiceId); addProperty("status", "WAIT_FOR_3DS") }
    }

    private fun handleMediaBilling(exchange: HttpExchange) {
        if (exchange.requestURI.path.startsWith("/mediabilling/3ds/")) {
            val url = "${mediaBillingUrl}3ds/" + exchange.requestURI.path.substringAfterLast('/')
            if (exchange.requestMethod == "POST") confirm3ds(url)
            val waiting = invoices[url.substringAfterLast('/')]?.has("formUrl") == true
            val page = if (waiting) "<html><body><form method=\"post\"><button>Confirm</button></form></body></html>" else "<html><body>Confirmed</body></html>"
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(200, page.toByteArray().size.toLong())
            return exchange.responseBody.write(page.toByteArray())
        }
        fun decode(text: String?) = text.orEmpty().split('&').filter { '=' in it }.associate {
            it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        val query = decode(exchange.requestURI.rawQuery)
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("OAuth ")
        val (code, answer) = when (exchange.requestURI.path.removePrefix("/mediabilling/")) {
            "offers" -> {
                val target = query["target"].orEmpty()
                val ids = query["filterProductIds"].orEmpty().split(',').filter { it.isNotEmpty() }
                val given = offers[target].orEmpty().map { offer ->
                    offer.deepCopy().apply {
                        val options = getAsJsonArray("purchaseOptions").filter { ids.isEmpty() || it.asJsonObject["offerId"].asString in ids }
                        add("purchaseOptions", JsonArray().apply { options.forEach(::add) })
                    }
                }.filter { it.getAsJsonArray("purchaseOptions").size() > 0 }
                200 to JsonObject().apply {
                    addProperty("offersBatchId", java.util.UUID.randomUUID().toString())
                    add("offers", JsonArray().apply { given.forEach(::add) })
                    add("operatorOffers", JsonArray())
                    if (given.isEmpty()) addProperty("errorText", "no offers for $target")
                }
            }
            "user/status" -> userStatuses[token]?.let { 200 to it } ?: (401 to JsonObject().apply { addProperty("errorText", "unknown token") })
            "payment/native/submit" -> if (userStatuses.containsKey(token)) {
                200 to submitNativePayment(token, decode(exchange.requestBody.reader().readText()))
            } else {
                401 to JsonObject().apply { addProperty("errorText", "unknown token") }
            }
            "payment/google/submit" -> if (userStatuses.containsKey(token)) {
                200 to submitGoogleReceipt(token, decode(exchange.requestBody.reader().readText()))
            } else {
                401 to JsonObject().apply { addProperty("errorText", "unknown token") }
            }
            "invoice/create" -> if (userStatuses.containsKey(token)) {
                200 to createInvoice(token, decode(exchange.requestBody.reader().readText()))
            } else {
                401 to JsonObject().apply { addProperty("errorText", "unknown token") }
            }
            "invoice" -> invoices[query["invoiceId"]]?.let { invoice ->
                200 to JsonObject().apply {
                    add("status", invoice["status"])
                    add("statusCode", invoice["statusCode"])
                    if (invoice["status"].asString == "WAIT_FOR_PAYMENT") add("redirectUrl", invoice["redirectUrl"])
                    if (invoice["status"].asString == "WAIT_FOR_3DS") add("formUrl", invoice["formUrl"])
                }
            } ?: (404 to JsonObject())
            "user/collect-contacts" -> contactsPages[token]?.let { 200 to it } ?: (404 to JsonObject())
            "family/invite" -> 200 to (familyInvitePages[token] ?: JsonObject().apply { addProperty("reason", "USER_HAS_NO_FAMILY") })
            "composite-offers" -> 200 to (compositeOffers[query["target"]] ?: JsonObject().apply { add("offers", JsonArray()) })
            "offer-details" -> offerDetails[query["positionId"]]?.let { details ->
                200 to details.deepCopy().apply {
                    if (query["checkSilentPaymentAvailability"] == "true") addProperty("isSilentInvoiceAvailable", boundCards.containsKey(token))
                }
            } ?: (404 to JsonObject())
            "user/mailing-agreement" -> if (!userStatuses.containsKey(token)) 401 to JsonObject() else {
                val agreement = mailingAgreements[token]
                val checked = decode(exchange.requestBody.reader().readText())["checked"]
                if (checked != null) agreement?.addProperty("isAgreementsChecked", checked.toBoolean())
                200 to JsonObject().apply { add("agreement", agreement ?: JsonNull.INSTANCE) }
            }
            else -> 404 to JsonObject()
        }
        exchange.responseHeaders.add("X-Request-Id", java.util.UUID.randomUUID().toString())
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun handleHome(exchange: HttpExchange) {
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("OAuth ")
        val uid = userStatuses[token]?.get("uid")?.asString
        val body = if (uid == null) {
            "<p id=\"sign-in\">Sign in to see your Plus points</p>"
        } else {
            val state = states[uid]
            val subscription = state?.get("subscriptionStatus")?.asString ?: "NO_PLUS"
            val points = state?.getAsJsonArray("balances")?.joinToString(", ") {
                val amount = it.asJsonObject["amount"].asBigDecimal.stripTrailingZeros().toPlainString()
                "$amount ${it.asJsonObject["currency"].asString}"
            }.orEmpty().ifEmpty { "0" }
            "<p id=\"subscription\">Subscription: $subscription</p><p id=\"points\">Points: $points</p>"
        }
        val page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Plus</title></head><body>$body" +
            "<script>window.__plusSDKMobileCompat && __plusSDKMobileCompat.onMessage('{\"type\":\"READY\",\"trackId\":\"home\"}')</script>" +
            "</body></html>"
        val bytes = page.toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun handle(exchange: HttpExchange) {
        val request = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        val variables = request.getAsJsonObject("variables") ?: JsonObject()
        val answer = JsonObject()
        val token = exchange.requestHeaders.getFirst("Authorization").orEmpty().removePrefix("OAuth ")
        val uid = userStatuses[token]?.get("uid")?.asLong
        try {
            val document = request["query"].asString
            val parser = Parser(document.substring(document.indexOf('{')))
            val selection = parser.selectionSet()
            val fragments = parser.fragments()
            answer.add("data", JsonObject().apply {
                selection.forEach { field -> add(field.name, project(resolve(field, variables, uid), field.selection, fragments)) }
            })
        } catch (e: IllegalArgumentException) {
            answer.add("errors", JsonArray().apply { add(JsonObject().apply { addProperty("message", e.message) }) })
        }
        val bytes = gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun resolve(field: Field, variables: JsonObject, uid: Long?): JsonElement {
        fun argument(name: String): String {
            val value = field.arguments[name] ?: throw IllegalArgumentException("${field.name} needs $name")
            return if (value.startsWith("$")) variables[value.drop(1)]?.asString
                ?: throw IllegalArgumentException("no variable $value") else value.trim('"')
        }
        return when (field.name) {
            "plusState" -> states[argument("uid")] ?: JsonObject().apply {
                addProperty("subscriptionStatus", "NO_PLUS")
                addProperty("counter", 0)
                add("balances", JsonArray())
            }
            "badge" -> badges[argument("place")] ?: JsonNull.INSTANCE
            "configs" -> JsonObject().apply {
                add("items", JsonArray().apply {
                    configurations[argument("serviceId")].orEmpty().forEach { (key, value) ->
                        add(JsonObject().apply { add("node", JsonObject().apply { addProperty("key", key); addProperty("value", value) }) })
                    }
                })
            }
            "experiments" -> {
                fun variable(name: String) = field.arguments[name]?.let { variables[it.removePrefix("$")] }?.takeUnless { it.isJsonNull }
                val service = variable("query_params")?.asJsonObject?.get("service_name")?.asString
                    ?: throw IllegalArgumentException("experiments need query_params.service_name")
                val forced = variable("expIDs")?.asJsonArray?.map { it.asLong }
                val chosen = experiments[service].orEmpty()
                    .filter { (id, experiment) -> (forced == null || id in forced) && experiment.second.let { it == null || uid in it } }
                    .mapValues { it.value.first }.toSortedMap()
                JsonObject().apply {
                    addProperty("userUid", uid?.toString().orEmpty())
                    addProperty("subjectId", service)
                    addProperty("cgi", "test-ids=" + chosen.keys.joinToString(","))
                    add("triggeredExperimentSets", JsonArray().apply {
                        chosen.values.forEach { flags ->
                            add(JsonObject().apply {
                                addProperty("__typename", "TriggeredExperimentSet")
                                add("flags", JsonArray().apply { flags.forEach(::add) })
                            })
                        }
                    })
                }
            }
            "partnerLinkScreens" -> {
                fun input(name: String) = field.arguments["input.$name"]?.let { variables[it.removePrefix("$")] }?.takeUnless { it.isJsonNull }
                    ?: throw IllegalArgumentException("partnerLinkScreens needs input.$name")
                input("language")
                JsonObject().apply {
                    addProperty("__typename", "PartnerLinkScreens")
                    add("screens", JsonArray().apply {
                        input("optionNames").asJsonArray.mapNotNull { name -> partnerLinkScreens[name.asString] }.forEach(::add)
                    })
                }
            }
            "upsale", "darkUpsale" -> {
                argument("target").let { target ->
                    upsales[target]?.let { if (field.name == "upsale") it.first else it.second } ?: JsonObject().apply { addProperty("__typename", "Upsale") }
                }
            }
            else -> throw IllegalArgumentException("unknown field ${field.name}")
        }
    }

    /** The value with only the selected fields, in lists item by item; a fragment's spread selects its fields. */
    private fun project(value: JsonElement, selection: List<Field>, fragments: Map<String, List<Field>>): JsonElement = when {
        selection.isEmpty() || value.isJsonNull -> value
        value.isJsonArray -> JsonArray().apply { value.asJsonArray.forEach { add(project(it, selection, fragments)) } }
        else -> JsonObject().apply {
            selection.forEach { field ->
                if (field.name.startsWith("...")) {
                    val fragment = fragments[field.name.drop(3)] ?: throw IllegalArgumentException("unknown fragment ${field.name}")
                    project(value, fragment, fragments).asJsonObject.entrySet().forEach { (name, part) -> add(name, part) }
                } else {
                    add(field.name, project(value.asJsonObject[field.name] ?: JsonNull.INSTANCE, field.selection, fragments))
                }
            }
        }
    }

    private class Field(val name: String, val arguments: Map<String, String>, val selection: List<Field>)

    /** Reads a selection set: `{ name(arg: value, ...) { ... } ... }`. */
    private class Parser(private val text: String) {
        private var at = 0

        private fun skip() { while (at < text.length && (text[at].isWhitespace() || text[at] == ',')) at++ }

        private fun name(): String {
            skip()
            val start = at
            while (at < text.length && (text[at].isLetterOrDigit() || text[at] in "_$\"")) at++
            require(at > start) { "name expected at $start" }
            return text.substring(start, at)
        }

        private fun expect(c: Char): Boolean { skip(); return (at < text.length && text[at] == c).also { if (it) at++ } }

        fun selectionSet(): List<Field> {
            require(expect('{')) { "{ expected at $at" }
            val fields = ArrayList<Field>()
            while (!expect('}')) {
                if (expect('.')) {
                    require(expect('.') && expect('.')) { "... expected at $at" }
                    fields += Field("..." + name(), emptyMap(), emptyList())
                    continue
                }
                val name = name()
                val arguments = LinkedHashMap<String, String>()
                if (expect('(')) {
                    while (!expect(')')) {
                        val argument = name()
                        require(expect(':')) { ": expected at $at" }
                        if (expect('{')) {
                            // An input object's fields, as "argument.field".
                            while (!expect('}')) {
                                val key = name()
                                require(expect(':')) { ": expected at $at" }
                                arguments["$argument.$key"] = name()
                            }
                        } else {
                            arguments[argument] = name()
                        }
                    }
                }
                skip()
                fields += Field(name, arguments, if (at < text.length && text[at] == '{') selectionSet() else emptyList())
            }
            return fields
        }

        /** The fragment definitions after the operation: `fragment Name on Type { ... }`, by name. */
        fun fragments(): Map<String, List<Field>> = buildMap {
            while (true) {
                skip()
                if (at >= text.length) break
                require(name() == "fragment") { "fragment expected at $at" }
                val fragment = name()
                require(name() == "on") { "on expected at $at" }
                name()
                put(fragment, selectionSet())
            }
        }
    }

    override fun close() = http.stop(0)
}
