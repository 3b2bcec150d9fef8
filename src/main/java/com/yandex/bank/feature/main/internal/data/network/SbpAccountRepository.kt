/*
 * Fetches an SBP account's sheet and unbinds the account through SbpAccountApi, turning each
 * status reply into an EntityWithStatus. Both calls go through withStatus: a SUCCESS reply is
 * mapped, and a FAILED one becomes a Failure with the server's texts. For the sheet, the raw div
 * JSON is parsed with BankDivParser and the unbind texts become an UnbindState. Any exception in
 * that mapping, including a SUCCESS with no data, turns the Result into a failure through
 * mapCatching.
 */
package com.yandex.bank.feature.main.internal.data.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.yandex.bank.core.common.data.network.adapters.RawJsonString
import com.yandex.bank.core.utils.dto.OldDataWithStatusResponse
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.divkit.api.domain.BankDivParser
import divdata.BankDivData
import entitystatus.EntityWithStatus
import retrofit2.http.Body
import retrofit2.http.POST
import screenstate.UnbindState

/** The bank server's SBP accounts bound to the user's account: a sheet of one, and its unbinding. */
internal interface SbpAccountApi {

    /**
     * Both endpoints take the same request, which holds only the account id.
     */
    @POST("v1/sbp/get_account_info")
    suspend fun getAccountInfo(@Body request: SbpAccountRequest): Result<OldDataWithStatusResponse<SbpAccountInfoResponse>>

    @POST("v1/sbp/unbind_account")
    suspend fun unbind(@Body request: SbpAccountRequest): Result<OldDataWithStatusResponse<Any>>
}

/**
 * Serialized as {"sbp_account_id": "..."}.
 */
@JsonClass(generateAdapter = true)
internal data class SbpAccountRequest(@Json(name = "sbp_account_id") val sbpAccountId: String)

/**
 * divkit_data is kept as raw JSON for BankDivParser; unbind has no default, so a reply without it
 * fails to parse.
 */
@JsonClass(generateAdapter = true)
internal data class SbpAccountInfoResponse(
    @RawJsonString @Json(name = "divkit_data") val divkitData: String,
    @Json(name = "unbind") val unbind: UnbindDto,
) {
    /**
     * Texts of the unbind confirmation and of the notices shown after it succeeds or fails.
     */
    @JsonClass(generateAdapter = true)
    data class UnbindDto(
        @Json(name = "title") val title: String,
        @Json(name = "subtitle") val subtitle: String,
        @Json(name = "confirm_button") val confirmButton: String,
        @Json(name = "cancel_button") val cancelButton: String,
        @Json(name = "success") val success: NotificationDto,
        @Json(name = "failure") val failure: NotificationDto,
    )

    @JsonClass(generateAdapter = true)
    data class NotificationDto(@Json(name = "title") val title: String, @Json(name = "subtitle") val subtitle: String)
}

/**
 * The parsed div of the sheet together with the texts of the unbinding.
 */
internal data class SbpAccountInfoEntity(val screenState: BankDivData, val unbindState: UnbindState)

/** A refusal of the server's is a [EntityWithStatus.Failure] with its texts; no answer (or an unreadable one) fails. */
internal class SbpAccountRepository(private val api: SbpAccountApi) {

    /**
     * getOrThrow inside mapCatching turns an unreadable div into a failed Result rather than a
     * Failure status.
     */
    suspend fun loadSbpAccountInfo(sbpAccountId: String): Result<EntityWithStatus<SbpAccountInfoEntity>> =
        api.getAccountInfo(SbpAccountRequest(sbpAccountId)).mapCatching { response ->
            response.withStatus { info ->
                fun notification(dto: SbpAccountInfoResponse.NotificationDto) = UnbindState.Notification(Text.from(dto.title), Text.from(dto.subtitle))
                SbpAccountInfoEntity(
                    BankDivParser().parse(info.divkitData).getOrThrow(),
                    with(info.unbind) {
                        // Arguments are positional and must follow UnbindState's order: title,
                        // subtitle, confirm, cancel, success, failure.
                        UnbindState(
                            Text.from(title), Text.from(subtitle), Text.from(confirmButton), Text.from(cancelButton),
                            notification(success), notification(failure)
                        )
                    }
                )
            }
        }

    /**
     * The empty mapper drops the reply's data, but a SUCCESS still needs non-null data, or
     * checkNotNull throws and the Result fails.
     */
    suspend fun unbind(sbpAccountId: String): Result<EntityWithStatus<Unit>> =
        api.unbind(SbpAccountRequest(sbpAccountId)).mapCatching { response -> response.withStatus { } }

    /**
     * Being inline, exceptions from mapper reach the caller's mapCatching directly; the when must
     * cover every Status.
     */
    private inline fun <T, R> OldDataWithStatusResponse<T>.withStatus(mapper: (T) -> R): EntityWithStatus<R> = when (status) {
        // A SUCCESS without data throws IllegalStateException("No data").
        OldDataWithStatusResponse.Status.SUCCESS -> EntityWithStatus.Success(mapper(checkNotNull(data) { "No data" }))
        // Either text is null when failData or that field is missing.
        OldDataWithStatusResponse.Status.FAILED -> EntityWithStatus.Failure(
            failData?.title?.let(Text::from), failData?.description?.let(Text::from)
        )
    }
}
