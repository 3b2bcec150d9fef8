/*
 * Stand-in for the sign-in backend: the server behind the sign-in SDK's /1/bundle/..., /1/token and
 * captcha calls. A small working replacement, a plain HTTP server on this machine, that keeps in
 * memory the accounts that tests, runs and the SDK's registration screens make, and the tracks,
 * codes (phone, magic link, social page, captcha), master tokens, OAuth grants and tokens that it
 * issued; it answers the SDK's sign-in, registration, phone binding, account info, OAuth consent
 * and push subscription requests from them.
 * Point the SDK at it with the system property "passport.backend.url" (see ClientChooser).
 */
package signinserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SignInServer private constructor(private val server: HttpServer) : AutoCloseable {

    private class User(val uid: Long, val login: String, val password: String, val info: JSONObject, val authMethods: List<String>)

    private val users = ConcurrentHashMap<String, User>()
    private val tracks = ConcurrentHashMap<String, User>()
    private val masterTokens = ConcurrentHashMap<String, User>()
    private val sessions = ConcurrentHashMap<String, User>()
    private val codes = ConcurrentHashMap<String, User>()
    private class Client(val title: String, val packageName: String, val scopes: List<String>)
    /** Outside apps' OAuth clients, requests to grant one of them an account, and the tokens granted, by login and client. */
    private val clients = ConcurrentHashMap<String, Client>()
    private val requests = ConcurrentHashMap<String, Pair<User, String>>()
    private val grants = ConcurrentHashMap<Pair<String, String>, String>()
    /** Tracks opened for a signed-in account, which another sign-in may take over once. */
    private val forwardTracks = ConcurrentHashMap<String, User>()
    private var nextUid = 1_000_000L
    /** Tracks opened for an email login with no account, which may register a lite account with it. */
    private val registrations = ConcurrentHashMap<String, String>()
    /** Tracks opened for a phone number with no account, which may register an account by it once it is confirmed. */
    private val phoneRegistrations = ConcurrentHashMap<String, String>()
    /** The phone number and code last sent for a track, and the number the track confirmed. */
    private val sentCodes = ConcurrentHashMap<String, Pair<String, String>>()
    private val confirmedPhones = ConcurrentHashMap<String, String>()
    /** Tracks whose code was sent to sign their account in. */
    private val smsSignIns = ConcurrentHashMap.newKeySet<String>()
    /** The codes sent to each phone number, last one last: the phones' inboxes. */
    private val inbox = ConcurrentHashMap<String, MutableList<String>>()
    /** The track of the sign-in link last mailed to each email, and the tracks whose link was opened. */
    private val mailedLinks = ConcurrentHashMap<String, String>()
    private val openedLinks = ConcurrentHashMap.newKeySet<String>()
    /** Wrong passwords given for each login since its last sign-in; from [CAPTCHA_AFTER] on, a check needs a captcha. */
    private val failedPasswords = ConcurrentHashMap<String, Int>()
    /** The text of each captcha picture by its key, and the key of the captcha each track must answer. */
    private val captchas = ConcurrentHashMap<String, String>()
    private val trackCaptchas = ConcurrentHashMap<String, String>()
    /** The pairs of accounts linked to each other, by uid. */
    private val links = ConcurrentHashMap.newKeySet<Set<Long>>()
    /** The accounts that get the service's pushes, by application (its app_id) and uid. */
    private val pushSubscriptions = ConcurrentHashMap.newKeySet<Pair<String, Long>>()

    /** The text of the captcha picture last shown, if any. */
    @Volatile
    var lastCaptcha: String? = null
        private set

    /** What a lite registration asks for, by item (name, phone_number, password): not_used, optional or required. */
    @Volatile
    var liteDataNecessity = mapOf("name" to "required", "phone_number" to "optional", "password" to "optional")

    /** The address to give the SDK, e.g. "http://localhost:40123/". */
    val url: String get() = "http://localhost:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    /**
     * Registers a user; answers its uid. [info] adds user-info fields such as "firstname";
     * [authMethods] are the ways the user may sign in, as the start of a sign-in names them.
     */
    @Synchronized
    fun addUser(
        login: String, password: String, displayName: String = login, info: Map<String, Any> = emptyMap(),
        authMethods: List<String> = listOf("password"),
    ): Long {
        val uid = nextUid++
        val json = JSONObject(info).put("uid", uid).put("display_name", displayName).put("display_login", login)
        if (!json.has("primary_alias_type")) json.put("primary_alias_type", 1)
        if (!json.has("avatar_url")) json.put("avatar_url", "").put("is_avatar_empty", true)
        users[login] = User(uid, login, password, json, authMethods)
        return uid
    }

    /** Signs [login] in on the web pages (as its own sign-in page would); answers the session id its cookie carries. */
    fun openSession(login: String): String = UUID.randomUUID().toString().also { sessions[it] = users.getValue(login) }

    /** [login] signs in on a social network's page; answers the one-time code the page hands the app. */
    fun socialSignIn(login: String): String = UUID.randomUUID().toString().also { codes[it] = users.getValue(login) }

    /** Registers an outside app's OAuth client [clientId], named [title], of [packageName], with the [scopes] it may be granted. */
    fun addClient(clientId: String, title: String, packageName: String, scopes: List<String>) {
        clients[clientId] = Client(title, packageName, scopes)
    }

    /** The token [login] granted the client [clientId], if any. */
    fun grantedToken(login: String, clientId: String): String? = grants[login to clientId]

    /** The last code sent by SMS to [phone], if any. */
    fun lastSms(phone: String): String? = inbox[phone]?.lastOrNull()

    /** The owner of [email] opens the sign-in link last mailed to it; false when none was mailed. */
    fun openMagicLink(email: String): Boolean = mailedLinks[email]?.let { openedLinks.add(it) } ?: false

    /** Links the accounts [login1] and [login2] to each other, as their owner would on the web. */
    fun link(login1: String, login2: String) {
        links.add(setOf(users.getValue(login1).uid, users.getValue(login2).uid))
    }

    /** Changes [login]'s profile fields (e.g. "display_name"), as its owner would on the web. */
    fun updateInfo(login: String, info: Map<String, Any>) {
        info.forEach { (key, value) -> users.getValue(login).info.put(key, value) }
    }

    /** The uids of the accounts subscribed to pushes for the application [appId]. */
    fun pushSubscribers(appId: String): Set<Long> = pushSubscriptions.filter { it.first == appId }.map { it.second }.toSet()

    /** Revokes every master token of [login], as a password change would. */
    fun revokeTokens(login: String) {
        masterTokens.entries.removeIf { it.value.login == login }
    }

    private fun handle(exchange: HttpExchange) {
        val params = exchange.requestBody.readBytes().decodeToString().split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = it.split('=', limit = 2) + ""
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
        // Team and testing environments come with their name as a path prefix; each path ends the same way.
        val path = exchange.requestURI.path
        if (path.startsWith("/captcha/")) return sendCaptcha(exchange, path.removePrefix("/captcha/").removeSuffix(".png"))
        val answer = when {
            path.endsWith("/1/bundle/mobile/start/") -> start(params)
            path.endsWith("/1/bundle/mobile/auth/password/") -> password(params)
            path.endsWith("/1/token") -> token(params)
            path.endsWith("/1/bundle/oauth/authorize/submit/") -> authorizeSubmit(params)
            path.endsWith("/1/bundle/oauth/authorize/commit/") -> authorizeCommit(params)
            path.endsWith("/1/bundle/complete/status/") -> completeStatus(exchange.requestHeaders.getFirst("Ya-Consumer-Authorization"))
            path.endsWith("/1/bundle/auth/x_token/") -> xTokenTrack(exchange.requestHeaders.getFirst("Ya-Consumer-Authorization"))
            path.endsWith("/1/bundle/oauth/token_by_sessionid") -> tokenBySession(params, exchange.requestHeaders.getFirst("Ya-Client-Cookie"))
            path.endsWith("/1/bundle/auth/forward_by_track/exchange") -> exchangeTrack(params)
            path.endsWith("/1/bundle/account/short_info/") -> userInfo(exchange.requestHeaders.getFirst("Authorization"))
            path.endsWith("/1/bundle/mobile/register/lite/") -> registerLite(params)
            path.endsWith("/1/suggest/country/") -> JSONObject().put("status", "ok").put("country", JSONArray().put(java.util.Locale.getDefault().country.lowercase()))
            path.endsWith("/1/bundle/phone/send_code/") -> sendCode(params)
            path.endsWith("/1/bundle/phone/confirm/commit/") -> confirmCode(params)
            path.endsWith("/1/bundle/magic_link/send/") -> sendMagicLink(params)
            path.endsWith("/1/bundle/account/suggest/by_phone/") -> suggestByPhone(params)
            path.endsWith("/1/bundle/mobile/register/phone/") -> registerByPhone(params)
            path.endsWith("/1/bundle/mobile/auth/by_phone/") -> authorizeByPhone(params)
            path.endsWith("/1/bundle/mobile/register/phonish/") -> registerPhonish(params)
            path.endsWith("/1/bundle/mobile/magic_link/status/") -> magicLinkStatus(params)
            path.endsWith("/1/bundle/mobile/auth/magic_link/") -> authorizeByMagicLink(params)
            // The language suggested for the screens is the one the device asks for, English without one.
            path.endsWith("/1/bundle/suggest/mobile_language/") -> JSONObject().put("status", "ok")
                .put("language", Regex("(?:^|&)language=([^&]+)").find(exchange.requestURI.rawQuery.orEmpty())?.groupValues?.get(1) ?: "en")
            path.endsWith("/1/track/") -> JSONObject().put("status", "ok").put("id", UUID.randomUUID().toString().also { emptyTracks.add(it) })
            path.endsWith("/1/bundle/phone/bind/submit/") -> bindPhoneSubmit(params)
            path.endsWith("/1/bundle/phone/bind/commit/") -> bindPhoneCommit(params)
            path.endsWith("/1/bundle/validate/login/") -> loginError(params["login"].orEmpty()) ?: JSONObject().put("status", "ok")
            path.endsWith("/1/bundle/mobile/register/") -> registerPortal(params)
            path.endsWith("/1/does_profile_exist_by_token") -> linkage(exchange.requestHeaders.getFirst("Ya-Consumer-Authorization"), params["token"])
            path.endsWith("/1/bundle/push/subscribe/") -> pushSubscribe(params, exchange.requestHeaders.getFirst("Ya-Consumer-Authorization"))
            path.endsWith("/1/bundle/push/unsubscribe/") -> pushUnsubscribe(params)
            else -> error("unknown.path")
        }
        val bytes = answer.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun start(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val login = params["login"].orEmpty()
        val user = users[login] ?: return when {
            "@" in login -> openRegistration(login)
            PHONE.matches(login) -> UUID.randomUUID().toString().let { track ->
                phoneRegistrations[track] = login
                JSONObject().put("status", "ok").put("track_id", track).put("can_register", true).put("account_type", "portal").put("auth_methods", JSONArray())
            }
            else -> error("account.not_found")
        }
        val track = UUID.randomUUID().toString()
        tracks[track] = user
        return JSONObject().put("status", "ok").put("track_id", track).put("can_authorize", true)
            .put("auth_methods", JSONArray(user.authMethods))
    }

    /** An email with no account may register a lite one on the track answered, with the data [liteDataNecessity] names, once it opens the link mailed to it. */
    private fun openRegistration(login: String): JSONObject {
        val track = UUID.randomUUID().toString()
        registrations[track] = login
        return JSONObject().put("status", "ok").put("track_id", track).put("can_register", true).put("account_type", "lite")
            .put("auth_methods", JSONArray().put("magic_link")).put("lite_data_necessity", JSONObject(liteDataNecessity))
    }

    private fun registerLite(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val track = params["track_id"].orEmpty()
        val login = registrations[track] ?: return error("track.not_found")
        if (track !in openedLinks) return error("magic_link.not_confirmed")
        // A number is kept once the track confirmed it by code; one whose code was skipped counts as not given.
        val phone = params["phone_number"]?.takeIf { confirmedPhones[track] == it }
        val given = mapOf(
            "name" to listOf("firstname", "lastname").all { !params[it].isNullOrBlank() },
            "phone_number" to (phone != null),
            "password" to !params["password"].isNullOrEmpty(),
        )
        given.entries.firstOrNull { (item, isGiven) -> !isGiven && liteDataNecessity[item] == "required" }?.let { return error("${it.key}.empty") }
        val names = listOfNotNull(params["firstname"], params["lastname"])
        val info = mutableMapOf<String, Any>("primary_alias_type" to 5)
        params["firstname"]?.let { info["firstname"] = it }
        params["lastname"]?.let { info["lastname"] = it }
        phone?.let { info["phone_number"] = it }
        addUser(login, params["password"].orEmpty(), names.joinToString(" ").ifEmpty { login }, info)
        registrations.remove(track)
        val user = users.getValue(login)
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    private fun sendCode(params: Map<String, String>): JSONObject {
        val track = params["track_id"].orEmpty()
        if (!registrations.containsKey(track) && !tracks.containsKey(track) && !phoneRegistrations.containsKey(track)) return error("track.not_found")
        // A sign-in by code goes to the phone of the track's account, which must offer that way in.
        val signIn = tracks[track]?.takeIf { params["auth_by_sms"] == "true" }
        if (signIn != null && "sms_code" !in signIn.authMethods) return error("sms_code.not_allowed")
        val number = (signIn?.info?.optString("phone_number") ?: params["number"])?.takeIf { it.isNotEmpty() } ?: return error("number.empty")
        if (signIn != null) smsSignIns.add(track)
        if (confirmedPhones[track] == number) return JSONObject().put("status", "ok").put("is_phone_confirmed", true)
        val code = (100_000 + java.security.SecureRandom().nextInt(900_000)).toString()
        sentCodes[track] = number to code
        inbox.getOrPut(number) { mutableListOf() }.add(code)
        return JSONObject().put("status", "ok").put("is_phone_confirmed", false)
    }

    private fun confirmCode(params: Map<String, String>): JSONObject {
        val track = params["track_id"].orEmpty()
        val (number, code) = sentCodes[track] ?: return error("track.not_found")
        if (params["code"] != code) return error("code.invalid")
        sentCodes.remove(track)
        confirmedPhones[track] = number
        // The account of a sign-in by code may now be taken over on its track, once.
        if (smsSignIns.remove(track)) tracks.remove(track)?.let { forwardTracks[track] = it }
        return JSONObject().put("status", "ok")
    }

    /** A name is letters, with spaces, hyphens and apostrophes between them; answers the error of the first bad one, if any. */
    private fun nameError(params: Map<String, String>): JSONObject? = listOf("firstname" to "first_name", "lastname" to "last_name").firstNotNullOfOrNull { (key, name) ->
        val value = params[key].orEmpty().trim()
        when {
            value.isEmpty() -> error("$name.empty")
            !NAME.matches(value) -> error("$name.invalid")
            else -> null
        }
    }

    private fun phoneOf(user: User) = user.info.optString("phone_number")

    /** The accounts holding the phone confirmed on a track under the names given; a new account may register by phone when none holds it, a full one with its own login always. */
    private fun suggestByPhone(params: Map<String, String>): JSONObject {
        val phone = confirmedPhones[params["track_id"].orEmpty()] ?: return error("phone.not_confirmed")
        nameError(params)?.let { return it }
        val named = { user: User, key: String -> user.info.optString(key).equals(params[key].orEmpty().trim(), ignoreCase = true) }
        val found = users.values.filter { phoneOf(it) == phone && named(it, "firstname") && named(it, "lastname") }.sortedBy { it.uid }
        val accounts = JSONArray(found.map {
            JSONObject().put("uid", it.uid).put("login", it.login).put("display_name", it.info.getString("display_name"))
                .put("avatar_url", it.info.optString("avatar_url")).put("has_plus", it.info.optBoolean("has_plus")).put("primary_alias_type", it.info.getInt("primary_alias_type"))
                .put("auth_methods", JSONArray(it.authMethods))
        })
        val flows = JSONArray().apply { if (users.values.none { phoneOf(it) == phone }) put("neo_phonish") }.put("portal")
        return JSONObject().put("status", "ok").put("accounts", accounts).put("allowed_registration_flows", flows)
    }

    /** Registers an account by a phone confirmed by code and no account's yet, with the names given; it signs in by a code to that phone. */
    @Synchronized
    private fun registerByPhone(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val phone = params["phone_number"].orEmpty()
        if (phone !in confirmedPhones.values) return error("phone.not_confirmed")
        if (users.containsKey(phone) || users.values.any { phoneOf(it) == phone }) return error("phone.taken")
        nameError(params)?.let { return it }
        val (first, last) = listOf("firstname", "lastname").map { params.getValue(it).trim() }
        addUser(phone, "", "$first $last", mapOf("firstname" to first, "lastname" to last, "phone_number" to phone), listOf("sms_code"))
        val user = users.getValue(phone)
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    /** A login is a letter, then letters, digits, dots and hyphens; answers the error of one that is bad or taken, if any. */
    private fun loginError(login: String): JSONObject? = when {
        !LOGIN.matches(login) -> error("login.prohibitedsymbols")
        users.keys.any { it.equals(login, ignoreCase = true) } -> error("login.not_available")
        else -> null
    }

    /** Registers a full account with its own login and a password of at least [MIN_PASSWORD] characters, with the names given; it signs in. */
    @Synchronized
    private fun registerPortal(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val login = params["login"].orEmpty()
        loginError(login)?.let { return it }
        val password = params["password"].orEmpty()
        if (password.length < MIN_PASSWORD) return error("password.short")
        nameError(params)?.let { return it }
        val (first, last) = listOf("firstname", "lastname").map { params.getValue(it).trim() }
        addUser(login, password, "$first $last", mapOf("firstname" to first, "lastname" to last))
        val user = users.getValue(login)
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    /** Signs in the account [uid] of params by its phone, once a track confirmed that phone by code, where it may sign in by a code. */
    private fun authorizeByPhone(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val user = users.values.find { it.uid.toString() == params["uid"] } ?: return error("account.not_found")
        if ("sms_code" !in user.authMethods) return error("sms_code.not_allowed")
        if (confirmedPhones[params["track_id"].orEmpty()] != phoneOf(user)) return error("phone.not_confirmed")
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    /** The phone-only account of the phone a track confirmed by code: the one it has, else a new one; it signs in. */
    @Synchronized
    private fun registerPhonish(params: Map<String, String>): JSONObject {
        val phone = confirmedPhones[params["track_id"].orEmpty()] ?: return error("phone.not_confirmed")
        // A phone-only account has no login of its own: it goes under one made from its phone, which no other account takes.
        val login = "phone-" + phone.filter(Char::isDigit)
        if (!users.containsKey(login)) addUser(login, "", phone, mapOf("phone_number" to phone, "primary_alias_type" to PHONISH), listOf("sms_code"))
        val user = users.getValue(login)
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    /** Mails a sign-in link for the login of a track: a lite registration's, or a user's who may sign in by it. */
    private fun sendMagicLink(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val track = params["track_id"].orEmpty()
        val user = tracks[track]?.takeIf { "magic_link" in it.authMethods }
        val email = registrations[track] ?: user?.login ?: return error("track.not_found")
        mailedLinks[email] = track
        return JSONObject().put("status", "ok").put("account_exists", user != null)
    }

    /** Whether the link of a track was opened; a registration's track also tells what the registration asks for. */
    private fun magicLinkStatus(params: Map<String, String>): JSONObject {
        val track = params["track_id"].orEmpty()
        if (track !in mailedLinks.values) return error("track.not_found")
        val asked = if (registrations.containsKey(track)) liteDataNecessity else liteDataNecessity.mapValues { "not_used" }
        return JSONObject().put("status", "ok").put("magic_link_confirmed", track in openedLinks).put("lite_data_necessity", JSONObject(asked))
    }

    private fun authorizeByMagicLink(params: Map<String, String>): JSONObject {
        if (params["x_token_client_id"].isNullOrEmpty()) return error("client_id.empty")
        val track = params["track_id"].orEmpty()
        if (track !in openedLinks) return error("magic_link.not_confirmed")
        val user = tracks.remove(track) ?: return error("track.not_found")
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    /** Tracks opened with no login, and the account each binds a phone to once one was given. */
    private val emptyTracks = ConcurrentHashMap.newKeySet<String>()
    private val phoneBindings = ConcurrentHashMap<String, User>()

    /** Sends a code to a number, to bind it to the account of the master token on a track opened with no login. */
    private fun bindPhoneSubmit(params: Map<String, String>): JSONObject {
        val user = masterTokens[params["x_token"]] ?: return error("oauth_token.invalid")
        val track = params["track_id"].orEmpty().takeIf { it in emptyTracks } ?: return error("track.not_found")
        val number = params["number"].orEmpty().takeIf { PHONE.matches(it) } ?: return error("number.invalid")
        phoneBindings[track] = user
        val code = (100_000 + java.security.SecureRandom().nextInt(900_000)).toString()
        sentCodes[track] = number to code
        inbox.getOrPut(number) { mutableListOf() }.add(code)
        return JSONObject().put("status", "ok").put("track_id", track).put("number", number)
    }

    /** With the code sent, binds its number to the account: the account's info holds it from then on. */
    private fun bindPhoneCommit(params: Map<String, String>): JSONObject {
        val user = masterTokens[params["x_token"]] ?: return error("oauth_token.invalid")
        val track = params["track_id"].orEmpty()
        if (phoneBindings[track] != user) return error("track.not_found")
        val confirmed = confirmCode(params)
        if (confirmed.getString("status") == "ok") user.info.put("phone_number", confirmedPhones.getValue(track))
        return confirmed
    }

    private fun password(params: Map<String, String>): JSONObject {
        val track = params["track_id"].orEmpty()
        val user = tracks[track] ?: return error("track.not_found")
        // A login that had too many wrong passwords is checked only with the answer to the captcha its track was shown.
        if (failedPasswords.getOrDefault(user.login, 0) >= CAPTCHA_AFTER) {
            val answered = trackCaptchas.remove(track)?.let { captchas.remove(it) }
            if (answered == null || !answered.equals(params["captcha_answer"].orEmpty().trim(), ignoreCase = true)) return captchaRequired(track)
        }
        if (user.password != params["password"]) {
            failedPasswords.merge(user.login, 1, Int::plus)
            return error("password.not_matched")
        }
        failedPasswords.remove(user.login)
        tracks.remove(track)
        return JSONObject(user.info.toString()).put("status", "ok").put("x_token", issueMasterToken(user))
    }

    private fun token(params: Map<String, String>): JSONObject {
        if (params["client_id"].isNullOrEmpty()) return JSONObject().put("error", "invalid_client")
        if (params["grant_type"] == "authorization_code") {
            val user = codes.remove(params["code"]) ?: return JSONObject().put("error", "invalid_grant")
            return JSONObject().put("access_token", issueMasterToken(user)).put("token_type", "bearer")
        }
        if (params["grant_type"] != "x-token") return JSONObject().put("error", "unsupported_grant_type")
        val user = masterTokens[params["access_token"]] ?: return JSONObject().put("error", "invalid_grant")
        return JSONObject().put("access_token", UUID.randomUUID().toString()).put("token_type", "bearer").put("uid", user.uid)
    }

    private fun authorizeSubmit(params: Map<String, String>): JSONObject {
        val user = masterTokens[params["x_token"]] ?: return error("oauth_token.invalid")
        val clientId = params["client_id"].orEmpty()
        val client = clients[clientId] ?: return error("client.not_found")
        if (client.packageName != params["package_name"]) return error("app_id.not_matched")
        val asked = params["scopes"].orEmpty().split(' ').filter { it.isNotEmpty() }
        val scopes = if (asked.isEmpty()) client.scopes else client.scopes.filter { it in asked }
        val request = UUID.randomUUID().toString().also { requests[it] = user to clientId }
        return JSONObject().put("status", "ok").put("request_id", request).put("title", client.title).put("scopes", JSONArray(scopes))
    }

    private fun authorizeCommit(params: Map<String, String>): JSONObject {
        val (user, clientId) = requests[params["request_id"]] ?: return error("track.not_found")
        if (masterTokens[params["x_token"]] != user) return error("oauth_token.invalid")
        requests.remove(params["request_id"])
        val token = grants.getOrPut(user.login to clientId) { UUID.randomUUID().toString() }
        return JSONObject().put("status", "ok").put("access_token", token).put("token_type", "bearer").put("expires_in", TOKEN_LIFETIME)
    }

    private fun issueMasterToken(user: User) = UUID.randomUUID().toString().also { masterTokens[it] = user }

    /** The master token of the web session whose Session_id the [cookie] header carries. */
    private fun tokenBySession(params: Map<String, String>, cookie: String?): JSONObject {
        if (params["client_id"].isNullOrEmpty()) return JSONObject().put("error", "invalid_client")
        val sessionId = cookie?.split(';')?.map { it.trim() }?.firstOrNull { it.startsWith("Session_id=") }?.removePrefix("Session_id=")
        val user = sessions[sessionId.orEmpty()] ?: return JSONObject().put("error", "invalid_grant").put("error_description", "no such session")
        return JSONObject().put("status", "ok").put("access_token", issueMasterToken(user))
    }

    private fun userInfo(authorization: String?): JSONObject {
        val user = masterTokens[authorization?.removePrefix("OAuth ")] ?: return error("oauth_token.invalid")
        return JSONObject(user.info.toString()).put("status", "ok")
    }

    /** Whether the account is complete ("is_complete" in its info, true unless given), and the page that completes it. */
    private fun completeStatus(authorization: String?): JSONObject {
        val user = masterTokens[authorization?.removePrefix("OAuth ")] ?: return error("oauth_token.invalid")
        val complete = user.info.optBoolean("is_complete", true)
        return JSONObject().put("status", "ok").put("is_complete", complete).put("is_completion_available", !complete)
            .put("is_completion_recommended", !complete).put("is_completion_required", false)
            .apply { if (!complete) put("completion_url", "${url}profile/upgrade?uid=${user.uid}") }
    }

    /** Whether the account of the master token [token] is linked to the one of [authorization]; two accounts may be linked unless one is phone-only. */
    private fun linkage(authorization: String?, token: String?): JSONObject {
        val parent = masterTokens[authorization?.removePrefix("OAuth ").orEmpty()] ?: return error("oauth_token.invalid")
        val child = masterTokens[token] ?: return error("oauth_token.invalid")
        val possible = parent.uid != child.uid && listOf(parent, child).none { it.info.optInt("primary_alias_type") == PHONISH }
        return JSONObject().put("status", "ok").put("is_account_bound", setOf(parent.uid, child.uid) in links)
            .put("is_possible", possible).put("offer_delays", JSONArray())
    }

    private fun xTokenTrack(authorization: String?): JSONObject {
        val user = masterTokens[authorization?.removePrefix("OAuth ")] ?: return error("oauth_token.invalid")
        val track = UUID.randomUUID().toString().also { forwardTracks[it] = user }
        return JSONObject().put("status", "ok").put("track_id", track).put("passport_host", url.trimEnd('/'))
    }

    private fun exchangeTrack(params: Map<String, String>): JSONObject {
        if (params["client_id"].isNullOrEmpty()) return error("client_id.empty")
        val user = forwardTracks.remove(params["track_id"]) ?: return error("track.not_found")
        return JSONObject().put("status", "ok").put("token", issueMasterToken(user))
    }

    /** A new captcha for [track]: six random digits, whose picture the answer's URL serves. */
    private fun captchaRequired(track: String): JSONObject {
        val text = (0 until 6).map { random.nextInt(10) }.joinToString("")
        val key = UUID.randomUUID().toString()
        captchas[key] = text
        trackCaptchas[track] = key
        lastCaptcha = text
        return error("captcha.required").put("captcha_image_url", "${url}captcha/$key.png")
    }

    /** Draws the captcha [key]'s digits as seven-segment figures on a PNG picture. */
    private fun sendCaptcha(exchange: HttpExchange, key: String) {
        val text = captchas[key] ?: return exchange.sendResponseHeaders(404, -1)
        val image = java.awt.image.BufferedImage(20 + 30 * text.length, 60, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color.WHITE
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.color = java.awt.Color.BLACK
        text.forEachIndexed { index, digit ->
            val x = 10 + 30 * index
            // Segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle.
            SEGMENTS[digit - '0'].forEachIndexed { segment, on ->
                if (on == '1') when (segment) {
                    0, 3, 6 -> graphics.fillRect(x, 10 + 20 * listOf(0, 0, 0, 2, 0, 0, 1)[segment], 20, 3)
                    else -> graphics.fillRect(x + if (segment in 1..2) 17 else 0, if (segment == 1 || segment == 5) 10 else 30, 3, 20)
                }
            }
        }
        val bytes = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The account of the master token gets pushes for the application app_id. */
    private fun pushSubscribe(params: Map<String, String>, authorization: String?): JSONObject {
        val user = masterTokens[authorization?.removePrefix("OAuth ")] ?: return error("oauth_token.invalid")
        pushSubscriptions.add(params["app_id"].orEmpty() to user.uid)
        return JSONObject().put("status", "ok")
    }

    /** The account of the uid gets no more pushes for the application app_id. */
    private fun pushUnsubscribe(params: Map<String, String>): JSONObject {
        val uid = params["uid"]?.toLongOrNull() ?: return error("uid.invalid")
        pushSubscriptions.remove(params["app_id"].orEmpty() to uid)
        return JSONObject().put("status", "ok")
    }

    private fun error(code: String) = JSONObject().put("status", "error").put("errors", JSONArray().put(code))

    override fun close() = server.stop(0)

    companion object {
        /** How many wrong passwords for a login make its next checks need a captcha. */
        const val CAPTCHA_AFTER = 3
        /** Seconds a granted client token lasts. */
        const val TOKEN_LIFETIME = 31_536_000L
        /** The alias type of a phone-only account. */
        private const val PHONISH = 10
        private val random = java.security.SecureRandom()
        private val PHONE = Regex("\\+?[0-9][0-9 ()-]{6,}")
        private const val MIN_PASSWORD = 6
        private val LOGIN = Regex("\\p{L}[\\p{L}0-9.-]*")
        private val NAME = Regex("\\p{L}+([ '-]\\p{L}+)*")
        private val SEGMENTS = listOf("1111110", "0110000", "1101101", "1111001", "0110011", "1011011", "1011111", "1110000", "1111111", "1111011")

        /** Starts a server on a free port of this machine. */
        fun start(): SignInServer = SignInServer(HttpServer.create(InetSocketAddress("localhost", 0), 0))
    }
}
