/*
 * Polls the repository for the outcome of a me2me debit transfer and turns each response into a
 * screen state, and also confirms auto-pull, deletes it, and requests a transfer id signed with an
 * HMAC. Every poll emits one state. Polling ends on an error response or a non-processing status,
 * and a TIMEOUT state follows if the last state is still PROCESSING. Idempotency tokens come from
 * the assisted provider, which the class also exposes by delegation. The screen params supply the
 * fallback pages and the ids used for the transfer id request.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.domain

import com.yandex.bank.core.transfer.utils.PhoneNumberHelper
import com.yandex.bank.core.utils.HmacSigner
import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.core.utils.ext.isNetworkException
import com.yandex.bank.core.utils.poller.SimplePoller
import com.yandex.bank.core.utils.withIdempotencyToken
import results.BanksResult as ApiResult
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultScreenParams
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.Me2MeDebitResultState
import com.yandex.bank.feature.transfer.version2.internal.screens.me2me.result.data.Me2meDebitResultRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import debitresult.createErrorResultState
import debitresult.createResultState
import hmac.buildHmacData
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging.Logger
import providers.AuthProvider

/**
 * Created through Factory so that each screen passes its own token provider and params, while the
 * repository and auth provider are injected.
 */
internal class Me2MeDebitResultInteractor @AssistedInject constructor(
    private val repository: Me2meDebitResultRepository,
    @Assisted private val idempotencyTokenProvider: IdempotencyTokenProvider,
    @Assisted private val screenParams: Me2MeDebitResultScreenParams,
    private val authProvider: AuthProvider,
) : IdempotencyTokenProvider by idempotencyTokenProvider {

    @AssistedFactory
    interface Factory {
        fun create(
            idempotencyTokenProvider: IdempotencyTokenProvider,
            screenParams: Me2MeDebitResultScreenParams
        ): Me2MeDebitResultInteractor
    }

    fun getMe2MeDebitResults(
        transferId: String
    ): Flow<Me2MeDebitResultState> = flow {
        // Keeps the most recent state so the code after polling can tell whether the transfer was
        // still processing when polling ended.
        var lastState: Me2MeDebitResultState? = null
        SimplePoller(
            delayGrowsStrategy = SimplePoller.DelayGrowsStrategy.OnServerError,
        ).poll(
            call = {
                repository.getMe2MeDebitResult(transferId).also {
                    // A Failure body becomes the error state on the undefined page, a Success body
                    // keeps the loader page with server texts, and a thrown exception becomes a
                    // status on the undefined page.
                    lastState = it.fold(
                        onSuccess = { response ->
                            when (response) {
                                is ApiResult.Failure -> createErrorResultState(screenParams.undefinedResultPage, response)
                                is ApiResult.Success -> {
                                    // Server texts override the default page texts when present
                                    val page = screenParams.resultLoaderPage
                                    val debitResult = response.value
                                    Me2MeDebitResultState(
                                        page.copy(
                                            title = debitResult.title ?: page.title,
                                            description = debitResult.description ?: page.description,
                                        ),
                                        debitResult.status,
                                        debitResult.widget,
                                    )
                                }
                            }
                        },
                        onFailure = { exception ->
                            val status = if (isNetworkException(exception)) {
                                // A network exception leaves the transfer PROCESSING (a TIMEOUT
                                // follows once polling ends); any other exception is FAILED.
                                Me2MeDebitResultEntity.Status.PROCESSING
                            } else {
                                Me2MeDebitResultEntity.Status.FAILED
                            }
                            createResultState(screenParams.undefinedResultPage, status)
                        }
                    )
                    // Emitting inside the call lets the collector see every poll result, not only
                    // the last one; lastState was assigned just above, so it is not null here.
                    emit(lastState!!)
                }
            },
            // Polling stops on an error response or once the transfer is no longer processing
            isTerminating = { response ->
                when (response) {
                    is ApiResult.Success -> response.value.status != Me2MeDebitResultEntity.Status.PROCESSING
                    is ApiResult.Failure -> true
                }
            },
            delay = SimplePoller.PollDelay.FixedDelay(15000L),
        )
        // Reads the captured variable once so the check and the emit below use the same value.
        val currentState = lastState
        // For example, if the last call threw a network exception, lastState is PROCESSING, so a
        // TIMEOUT state on the undefined page is emitted after polling.
        if (currentState?.status == Me2MeDebitResultEntity.Status.PROCESSING) {
            emit(createResultState(screenParams.undefinedResultPage, Me2MeDebitResultEntity.Status.TIMEOUT))
        }
    }

    /**
     * The token is obtained under the "confirm" key and passed to the repository with the optional
     * operation id and verification token.
     */
    suspend fun autoPullConfirm(
        bankId: String,
        operationId: String?,
        verificationToken: String?,
    ) = withIdempotencyTokenFor("confirm") { token ->
        repository.autoPullConfirm(bankId, token, operationId, verificationToken)
    }

    /**
     * Forwards the puid straight to the repository, with no idempotency token.
     */
    suspend fun autoPullDelete(puid: String) = repository.autoPullDelete(puid)

    suspend fun getMe2MeTransferId(
        operationId: String?,
        verificationToken: String?,
    ) =
        withIdempotencyToken { token ->
            val permissionRequestId = screenParams.permissionRequestId
            val agreementId = screenParams.agreementId

            val sessionUuid = authProvider.getSessionUuid()
            // The lambda returns from the withIdempotencyToken block, so a null session uuid
            // yields a failure Result instead of throwing.
            checkNotNull(sessionUuid) { return@withIdempotencyToken Result.failure(Throwable("Null sessionUuid for generating hmac in getTransferId")) }

            // The destination is the normalized phone with the bank id appended directly, with no
            // separator.
            val formattedPhone = PhoneNumberHelper.normalize(screenParams.phoneNumber) +
                screenParams.resultLoaderPage.bankInfo.bankId
            // A null verification token is signed as an empty string, while the nullable value
            // itself is still passed to the repository.
            val vt = verificationToken.orEmpty()
            // This string is only written to the debug log; the signed value comes from
            // buildHmacData below.
            val data = "idempotencyToken=" +
                    token +
                    ",idempotencyToken=" +
                    permissionRequestId +
                    ",sourceAgreementId=" +
                    agreementId +
                    ",destination=" +
                    formattedPhone +
                    ",verificationToken=" +
                    vt
            Logger.d(data)
            val rawData = buildHmacData(
                token,
                permissionRequestId,
                agreementId,
                formattedPhone,
                vt
            )
            // Lowercasing with Locale.ROOT keeps the signed text the same on every device locale.
            val lowerRawData = rawData.lowercase(Locale.ROOT)
            Logger.d("raw data=$lowerRawData")
            // The request is signed with the session uuid as the key
            val hmac = HmacSigner.sign(
                sessionUuid,
                lowerRawData.lowercase(
                    Locale.ROOT
                )
            )

            // Sends the ids, token and signature, so the request's fields must match the values
            // that were signed above.
            repository.getMe2MeDebitTransferId(
                permissionRequestId,
                agreementId,
                token,
                operationId,
                verificationToken,
                hmac
            )
        }
}
