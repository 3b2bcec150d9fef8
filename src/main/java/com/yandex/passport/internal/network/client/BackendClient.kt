package com.yandex.passport.internal.network.client

import com.yandex.passport.common.network.BackendError
import com.yandex.passport.api.exception.PassportIOException
import com.yandex.passport.common.account.MasterToken
import com.yandex.passport.internal.credentials.Credentials
import com.yandex.passport.internal.entities.UserInfo
import com.yandex.passport.internal.network.response.AccountSuggestResult
import com.yandex.passport.internal.network.response.AuthorizationResponse
import com.yandex.passport.internal.network.response.ExternalApplicationPermissionsResult
import com.yandex.passport.internal.network.response.LiteDataNecessity
import com.yandex.passport.internal.network.response.LiteDataNecessityState
import com.yandex.passport.internal.network.response.PhoneConfirmationResult
import com.yandex.passport.common.exception.InvalidTokenException
import com.yandex.passport.internal.ui.domik.UnsubscribeMailingStatus
import com.yandex.passport.internal.network.exception.BackendErrorException
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import util.stateValue
import java.io.IOException
import java.net.URLEncoder

/**
 * Talks to one environment's sign-in backend at [baseUrl]. Calls block: run them off the main
 * thread. A refusal throws [BackendErrorException] with the backend's first error code; transport
 * failures throw [PassportIOException].
 */
class BackendClient(private val baseUrl: String, private val okHttpClient: OkHttpClient) {

    /**
     * A track the backend opened for a login, with the ways that login may sign in; for a login with no account, whether
     * it may register one of [accountType], and what a lite registration asks for.
     */
    class StartResult(
        val trackId: String, val authMethods: List<String>,
        val canRegister: Boolean = false, val accountType: String? = null, val liteDataNecessity: LiteDataNecessity? = null,
    )

    /** Starts a sign-in for [login]: the backend opens a track for it, or goes on with [previousTrackId]. */
    fun startAuthorization(login: String, credentials: Credentials, previousTrackId: String? = null): StartResult {
        val answer = post(
            "/1/bundle/mobile/start/",
            "login" to login,
            "x_token_client_id" to credentials.encryptedId,
            "x_token_client_secret" to credentials.encryptedSecret,
            *listOfNotNull(previousTrackId?.let { "track_id" to it }).toTypedArray(),
        )
        val methods = answer.optJSONArray("auth_methods")
        val lite = answer.optJSONObject("lite_data_necessity")?.let { data ->
            val state = { key: String -> LiteDataNecessityState.fromValue(stateValue(data.optString(key).ifEmpty { null })) }
            LiteDataNecessity(state("phone_number"), state("name"), state("password"))
        }
        return StartResult(
            answer.getString("track_id"), List(methods?.length() ?: 0) { methods!!.getString(it) },
            answer.optBoolean("can_register"), answer.optString("account_type").ifEmpty { null }, lite,
        )
    }

    /** Signs in on [trackId] with a master token the application already holds for [uid]. */
    fun authorizeByToken(trackId: String?, login: String?, masterToken: String?, uid: String?, credentials: Credentials) =
        authorization("/1/bundle/mobile/auth/token/", credentials, "track_id" to trackId, "login" to login, "x_token" to masterToken, "uid" to uid)

    /** Registers an account with its own [login] and [password]. */
    fun registerAccount(login: String?, credentials: Credentials, lastName: String?, password: String?, firstName: String?, unsubscribeMailing: UnsubscribeMailingStatus) =
        authorization("/1/bundle/mobile/register/", credentials, "login" to login, "password" to password,
            "firstname" to firstName, "lastname" to lastName, "unsubscribe_from_maillists" to unsubscribeMailing.name)

    /** Registers an account whose login is its confirmed [phone]. */
    fun registerByPhone(firstName: String?, lastName: String?, phone: String?, credentials: Credentials, unsubscribeMailing: UnsubscribeMailingStatus) =
        authorization("/1/bundle/mobile/register/phone/", credentials, "phone_number" to phone,
            "firstname" to firstName, "lastname" to lastName, "unsubscribe_from_maillists" to unsubscribeMailing.name)

    /** Registers an account whose login is its email [login]. */
    fun registerByEmail(
        login: String?, firstName: String?, lastName: String?, password: String?, language: String?,
        credentials: Credentials, unsubscribeMailing: UnsubscribeMailingStatus,
    ) = authorization("/1/bundle/mobile/register/email/", credentials, "login" to login, "password" to password,
        "firstname" to firstName, "lastname" to lastName, "language" to language, "unsubscribe_from_maillists" to unsubscribeMailing.name)

    /** Registers a lite account for the login of [trackId], with what the user gave of the data the backend asked for. */
    fun registerLite(trackId: String, firstName: String?, lastName: String?, password: String?, phone: String?, credentials: Credentials, unsubscribeMailing: UnsubscribeMailingStatus) =
        authorization("/1/bundle/mobile/register/lite/", credentials, "track_id" to trackId, "firstname" to firstName, "lastname" to lastName,
            "password" to password, "phone_number" to phone, "unsubscribe_from_maillists" to unsubscribeMailing.name)

    /** The accounts that hold the phone confirmed on [trackId] under the names given, and how a new one may register with it. */
    fun suggestAccounts(trackId: String, firstName: String?, lastName: String?): AccountSuggestResult {
        val answer = post("/1/bundle/account/suggest/by_phone/", "track_id" to trackId, "firstname" to firstName.orEmpty(), "lastname" to lastName.orEmpty())
        val accounts = answer.getJSONArray("accounts")
        val flows = answer.optJSONArray("allowed_registration_flows")
        return AccountSuggestResult(
            List(accounts.length()) {
                accounts.getJSONObject(it).let { a ->
                    AccountSuggestResult.SuggestedAccount(
                        a.getLong("uid"), a.getString("login"), a.getString("display_name"), a.optString("avatar_url"), a.optBoolean("has_plus"), a.optInt("primary_alias_type"),
                        a.optJSONArray("auth_methods")?.let { m -> List(m.length()) { m.getString(it) } }.orEmpty(),
                    )
                }
            },
            List(flows?.length() ?: 0) { AccountSuggestResult.RegistrationFlow.valueOf(flows!!.getString(it).uppercase()) },
        )
    }

    /** Signs in the account [uid] by the phone confirmed on [trackId], which it holds. */
    fun authorizeNeoPhonish(trackId: String, uid: Long, credentials: Credentials) =
        authorization("/1/bundle/mobile/auth/by_phone/", credentials, "track_id" to trackId, "uid" to uid.toString())

    /** Mails a link that signs the track's login in; tells whether an account with that login already exists. */
    fun sendMagicLink(trackId: String, language: String, deviceUuid: String, credentials: Credentials): Boolean = post(
        "/1/bundle/magic_link/send/",
        "track_id" to trackId,
        "language" to language,
        "device_uuid" to deviceUuid,
        "x_token_client_id" to credentials.encryptedId,
        "x_token_client_secret" to credentials.encryptedSecret,
    ).optBoolean("account_exists")

    /** Signs in the account whose login opened the link mailed for [trackId]. */
    fun authorizeByMagicLink(trackId: String, credentials: Credentials) =
        authorization("/1/bundle/mobile/auth/magic_link/", credentials, "track_id" to trackId)

    /** The account an answer signed in: its master token and what the backend tells of it. */
    private fun authorization(path: String, credentials: Credentials, vararg params: Pair<String, String?>): AuthorizationResponse {
        val given = params.mapNotNull { (name, value) -> value?.let { name to it } }
        val answer = post(path, "x_token_client_id" to credentials.encryptedId, "x_token_client_secret" to credentials.encryptedSecret, *given.toTypedArray())
        return AuthorizationResponse(MasterToken.from(answer.getString("x_token")), UserInfo.parse(answer.toString(), null), null)
    }

    /** The page that signs in with the social network [providerCode], then returns to [returnUrl]. */
    fun socialAuthUrl(providerCode: String, returnUrl: String): String =
        baseUrl.trimEnd('/') + "/1/bundle/social/start/?provider=" + URLEncoder.encode(providerCode, "UTF-8") +
            "&retpath=" + URLEncoder.encode(returnUrl, "UTF-8")

    /** What the outside app [clientId] (of [packageName]) asks of the account of [masterToken], as a request to commit. */
    fun requestPermissions(masterToken: String, clientId: String, scopes: List<String>, packageName: String): ExternalApplicationPermissionsResult {
        val answer = post("/1/bundle/oauth/authorize/submit/", "x_token" to masterToken, "client_id" to clientId,
            "scopes" to scopes.joinToString(" "), "package_name" to packageName)
        val granted = answer.getJSONArray("scopes")
        return ExternalApplicationPermissionsResult(answer.getString("request_id"), answer.getString("title"),
            answer.optString("icon_url").ifEmpty { null }, List(granted.length()) { granted.getString(it) })
    }

    /** Grants the request [requestId]: answers the client token issued (access_token, token_type, expires_in). */
    fun commitPermissions(masterToken: String, requestId: String): JSONObject =
        post("/1/bundle/oauth/authorize/commit/", "x_token" to masterToken, "request_id" to requestId)

    /** Opens an empty track, for a flow that starts without a login (binding a phone). */
    fun createTrackId(): String = post("/1/track/").getString("id")

    /** Sends a code to [number], to bind it to the account of [masterToken] on [trackId]. */
    fun startPhoneBinding(masterToken: MasterToken, number: String, language: String, country: String, trackId: String) =
        withToken {
            val answer = post("/1/bundle/phone/bind/submit/", "x_token" to masterToken.value.orEmpty(), "number" to number,
                "display_language" to language, "country" to country, "track_id" to trackId)
            PhoneConfirmationResult.BindPhoneConfirmationResult(answer.getString("track_id"), answer.getString("number"))
        }

    /** Binds the number the code of [trackId] was sent to, once [code] is that code. */
    fun confirmPhoneCode(masterToken: MasterToken, trackId: String, code: String) {
        withToken { post("/1/bundle/phone/bind/commit/", "x_token" to masterToken.value.orEmpty(), "track_id" to trackId, "code" to code) }
    }

    /** A master token the backend no longer takes fails with [InvalidTokenException]. */
    private fun <T> withToken(call: () -> T): T = try {
        call()
    } catch (e: BackendErrorException) {
        if (e.backendError == BackendError.OAUTH_TOKEN_INVALID) throw InvalidTokenException(e.message) else throw e
    }

    private fun post(path: String, vararg params: Pair<String, String>): JSONObject {
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(baseUrl.trimEnd('/') + path).post(body).build()
        val text = try {
            okHttpClient.newCall(request).execute().use { it.body!!.string() }
        } catch (e: IOException) {
            throw PassportIOException(e)
        }
        val json = JSONObject(text)
        if (json.optString("status") == "error") {
            throw BackendErrorException(BackendError.from(json.getJSONArray("errors").getString(0)))
        }
        return json
    }
}

