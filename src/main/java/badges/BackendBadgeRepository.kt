/*
 * Fetches the signed-in user's Plus state and a place's badge from a GraphQL endpoint over OkHttp.
 * The account and its OAuth token are read from accountStateFlow at the moment of each call. Both
 * public calls go through query, which posts the document and variables as JSON on ioDispatcher
 * and returns the data object, or throws.
 */
package badges

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.yandex.plus.core.account.UserState
import com.yandex.plus.core.data.badge.Badge
import com.yandex.plus.core.data.common.Balance
import com.yandex.plus.core.data.common.PlusState
import com.yandex.plus.core.data.common.Subscription
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The plus backend's GraphQL API at [url]: the signed-in user's Plus state and the badge of a
 * place. A signed-out user gets NOT_AUTHORIZED without a request.
 */
class BackendBadgeRepository(
    private val url: String,
    private val accountStateFlow: StateFlow<UserState>,
    private val ioDispatcher: CoroutineDispatcher,
    private val client: OkHttpClient = OkHttpClient(),
) : BadgeRepository {

    private val gson = Gson()

    override suspend fun getPlusState(isAuthorized: Boolean): PlusState? {
        val account = accountStateFlow.value as? UserState.Authorized
        // Both the caller's flag and an Authorized account in the flow are needed before any
        // request is made.
        if (!isAuthorized || account == null) return PlusState(emptyList(), Subscription.NOT_AUTHORIZED)
        // A missing plusState field gives null rather than a default state.
        val state = query(PLUS_STATE, mapOf("uid" to account.userId.toString()), account).getAsJsonObject("plusState")
            ?: return null
        // An unrecognised subscriptionStatus maps to UNKNOWN and a missing counter maps to 0;
        // every balance entry needs both amount and currency.
        return PlusState(
            state.getAsJsonArray("balances").map { it.asJsonObject.let { b -> Balance(b["amount"].asDouble, b["currency"].asString) } },
            Subscription.values().firstOrNull { it.name == state["subscriptionStatus"].asString } ?: Subscription.UNKNOWN,
            state["counter"]?.asInt ?: 0,
        )
    }

    override suspend fun getBadge(place: String): BadgeRepository.BadgeResponse {
        // With no signed-in account the query goes out without an Authorization header.
        val data = query(BADGE, mapOf("place" to place), accountStateFlow.value as? UserState.Authorized)
        // A null or non-object badge field yields a null badge; the position strings must match
        // InnerViewsPosition names exactly, or valueOf throws.
        val badge = data["badge"]?.takeIf { it.isJsonObject }?.asJsonObject?.let { b ->
            Badge(
                b.string("text"), false, null, null, null, b.string("link"),
                b["showNotification"]?.asBoolean ?: false,
                b.string("plusIconPosition")?.let(Badge.InnerViewsPosition::valueOf),
                b.string("counterPosition")?.let(Badge.InnerViewsPosition::valueOf),
            )
        }
        return BadgeRepository.BadgeResponse(badge, emptyList())
    }

    /**
     * A JSON null is treated the same as an absent field.
     */
    private fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString

    /** The query's data; a failed request or an answer with errors throws. */
    private suspend fun query(document: String, variables: Map<String, String>, account: UserState.Authorized?): JsonObject =
        withContext(ioDispatcher) {
            val body = gson.toJson(mapOf("query" to document, "variables" to variables))
            val request = Request.Builder().url(url).post(body.toRequestBody("application/json".toMediaType()))
                .apply { account?.let { header("Authorization", "OAuth ${it.token}") } }
                .build()
            // use closes the response even when parsing or the check below throws.
            client.newCall(request).execute().use { response ->
                val answer = gson.fromJson(response.body!!.string(), JsonObject::class.java)
                // A non-2xx status or any errors field throws IllegalStateException, with the
                // status code and the errors in the message.
                check(response.isSuccessful && answer["errors"] == null) { "plus backend: ${response.code} ${answer["errors"]}" }
                answer.getAsJsonObject("data")
            }
        }

    private companion object {
        /**
         * The escaped dollar signs keep $uid and $place as GraphQL variables instead of Kotlin
         * string templates.
         */
        const val PLUS_STATE = "query PlusState(\$uid: String!) { plusState(uid: \$uid) " +
            "{ subscriptionStatus counter balances { amount currency } } }"
        const val BADGE = "query Badge(\$place: String!) { badge(place: \$place) " +
            "{ text link showNotification plusIconPosition counterPosition } }"
    }
}
