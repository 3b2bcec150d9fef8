/*
 * Sends post-refuel feedback and tips for an order through ClientApi. Its dependencies default to
 * the SDK component's clientApi and a new error mapper, and either can be passed in instead.
 * sendFeedback turns the chosen tags into their ids before calling the API. sendTips checks the
 * response and throws the mapped error when it is unsuccessful.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelcompleted

import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.data.network.exception.ApiExceptionHandler as ApiErrorMapper
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.StationFeedback
import ru.elranor.android.sdk.navigator.models.request.FeedbackRequest
import ru.elranor.android.sdk.navigator.models.request.TipsRequest
import ru.elranor.android.sdk.navigator.services.client.ClientApi

internal class RefuelCompletedInteractor(
    private val clientApi: ClientApi = (TankerSdk.sdkComponent as SdkComponent).clientApi,
    private val errorMapper: ApiErrorMapper = ApiErrorMapper(),
) {

    suspend fun sendFeedback(request: FeedbackRequest): Unit = with(request) {
        // An empty selection is sent as no reasons at all.
        val tags = tags
            ?.map(StationFeedback.Tag::id)
            ?.takeIf(List<String>::isNotEmpty)
        clientApi.sendFeedback(
            orderId = orderId,
            stars = rating,
            reasons = tags,
            noRefueller = noRefueller,
            notAnonymous = notAnonymous,
        )
    }

    suspend fun sendTips(request: TipsRequest): Unit = with(request) {
        val response = clientApi.sendTips(
            orderId = orderId,
            tipsSum = amount,
            tipsRecipient = tipsRecipient?.id,
            msisdn = paymentToken,
            paymentType = source,
        )
        // An unsuccessful response is turned into an API error.
        when (response.isSuccessful) {
            // The response value is discarded, and this branch only keeps the elvis from throwing.
            true -> response
            else -> null
        } ?: throw errorMapper.handle(response)
    }
}
