/*
 * Keeps the signed-in user's total Plus points in a StateFlow that changes only when
 * refreshBalance runs. A refresh takes the uid from the account state and posts a GraphQL query
 * for that uid's balances. It then adds the returned amounts into one BigDecimal. The blocking
 * request runs on the given dispatcher, and IOExceptions surface as PlusPayNetworkException.
 */
package points

import balance.BalanceService
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.yandex.plus.core.account.UserState
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import java.io.IOException
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The signed-in user's Plus points (the sum of their balances) from the plus backend's GraphQL API
 * ([PlusBalanceApi]); none while signed out or not yet read.
 */
internal class PlusPointsBalanceServiceImpl(private val api: PlusBalanceApi) : BalanceService {

    /**
     * Null until a refresh runs with a uid, and null again after a refresh while signed out.
     */
    private val balance = MutableStateFlow<BalanceService.Balance?>(null)

    override fun getBalanceState(): StateFlow<BalanceService.Balance?> = balance

    override suspend fun refreshBalance() {
        // When signed out, the balance is cleared and no request is made.
        val uid = api.accountStateFlow.value.uidOrNull() ?: return run { balance.value = null }
        val balances = api.getBalances(uid)
        // Summed in BigDecimal: amounts 10.5 and 4.5 give 15.0, and an empty balances array gives
        // zero.
        balance.value = BalanceService.Balance(balances.fold(BigDecimal.ZERO) { sum, item -> sum + item.asJsonObject["amount"].asBigDecimal })
    }
}

/** The plus backend's GraphQL API at [graphqlUrl]: a user's balances. */
internal class PlusBalanceApi(
    private val client: OkHttpClient,
    private val graphqlUrl: String,
    val accountStateFlow: StateFlow<UserState>,
    private val ioDispatcher: CoroutineDispatcher,
) {
    suspend fun getBalances(uid: String): JsonArray {
        val request = JsonObject().apply {
            // The uid is sent as a GraphQL variable, not written into the query text.
            addProperty("query", "query(\$uid: String!) { plusState(uid: \$uid) { balances { amount } } }")
            add("variables", JsonObject().apply { addProperty("uid", uid) })
        }
        val answer = withContext(ioDispatcher) {
            try {
                // execute() blocks, hence the IO dispatcher; use closes the response after
                // parsing.
                client.newCall(Request.Builder().url(graphqlUrl).post(request.toString().toRequestBody("application/json".toMediaType())).build())
                    .execute().use { Gson().fromJson(it.body?.string(), JsonObject::class.java) }
            } catch (e: IOException) {
                // Only IOException is wrapped; other exceptions pass through unchanged.
                throw PlusPayNetworkException(e)
            }
        }
        // Walks the answer's data.plusState.balances.
        return answer.getAsJsonObject("data").getAsJsonObject("plusState").getAsJsonArray("balances")
    }
}
