/*
 * Wraps the client API calls behind order history: paged history, order statistics, split debts,
 * split status and split payoff. Most methods forward one call and then shape its result. History
 * goes through the shared exception mapping, and statistics get one cleaned currency symbol. Split
 * status is folded into three states, and payoff turns an error body into an exception.
 */
package ru.elranor.android.sdk.navigator.data.repository

import com.google.gson.reflect.TypeToken
import kotlin.coroutines.cancellation.CancellationException
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler
import ru.elranor.android.sdk.navigator.data.network.exception.mapResponse
import ru.elranor.android.sdk.navigator.data.network.exception.SplitPayOffError
import ru.elranor.android.sdk.navigator.models.data.OrderStatistic
import ru.elranor.android.sdk.navigator.models.data.OrderStatisticResponse
import ru.elranor.android.sdk.navigator.models.data.Split
import ru.elranor.android.sdk.navigator.models.response.HistoryResponse
import ru.elranor.android.sdk.navigator.services.client.ClientApi

/**
 * The default reads TankerSdk.sdkComponent when the repository is built, and a value that is not
 * an SdkComponent makes the cast throw.
 */
internal class OrderHistoryRepository(
    private val clientApi: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi
) {

    /** The client API, for the calls that need no more than the answer. */
    val api: ClientApi get() = clientApi

    suspend fun getSplits(): Split.DebtInfoResponse = clientApi.getSplits()

    suspend fun getHistory(page: Int, animated: Boolean, token: String?): HistoryResponse {
        val response = clientApi.history(page, token, animated)
        return response.mapResponse(ApiExceptionHandler())
    }

    suspend fun getOrdersStatistic(forDays: Boolean, token: String?): OrderStatisticResponse {
        val response = clientApi.getOrdersStatistic(token, forDays)
        var currencySymbol = response.currencySymbol
        // Only a non-null blank symbol is dropped: " " becomes null, null stays null, and a
        // non-blank symbol is kept as it is.
        if (currencySymbol?.isBlank() == true) {
            currencySymbol = null
        }
        // The same symbol is copied into the total and into every item, so the total, the items
        // and the response all agree.
        val total = response.total.copy(currencySymbol = currencySymbol)
        val statistics = response.items.map { it.copy(currencySymbol = currencySymbol) }
        return OrderStatisticResponse(
            total = total,
            items = statistics,
            currencySymbol = currencySymbol
        )
    }

    /**
     * Only 200 and 204 give a definite state. Any other code, and any exception thrown by the
     * call except cancellation, maps to Error, so callers see no exception but cancellation.
     */
    suspend fun getSplitOrderStatus(orderId: String): Split.SplitStatus = try {
        when (clientApi.getSplitOrderStatus(orderId).code()) {
            200 -> Split.SplitStatus.Complete
            204 -> Split.SplitStatus.InProgress
            else -> Split.SplitStatus.Error
        }
    } catch (e: CancellationException) {
        // This catch must stay before the Throwable one, which would otherwise catch cancellation
        // too.
        throw e
    } catch (e: Throwable) {
        Split.SplitStatus.Error
    }

    suspend fun payOffSplit(orderId: String) {
        val response = clientApi.payOffSplit(orderId)
        // A response with no error body returns normally. When there is one, its JSON is read for
        // the message carried by the exception.
        response.errorBody()?.let { body ->
            val message =
                JsonConverter.GSON.fromJson<Split.PayOffError>(
                    body.string(),
                    object : TypeToken<Split.PayOffError>() {}.type
                ).message
            throw SplitPayOffError(message)
        }
    }
}
