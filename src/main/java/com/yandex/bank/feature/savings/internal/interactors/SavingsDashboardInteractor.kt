package com.yandex.bank.feature.savings.internal.interactors

import com.yandex.bank.core.utils.IdempotencyTokenProvider
import com.yandex.bank.feature.savings.internal.data.SavingsRepository
import com.yandex.bank.feature.savings.internal.entities.SavingsDashboardPollStatus
import com.yandex.bank.sdk.di.SdkComponent
import images.ImageModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import savingsdashboard.isNeedPolling
import savingsdomain.SavingsDashboardData

/**
 * The savings dashboard's data: loaded once, or polled while an account is opening or closing; a closed banner's
 * event is marked read with the screen's idempotency tokens.
 */
internal class SavingsDashboardInteractor(
    val repository: SavingsRepository,
    val imageProvider: ImageProvider,
    val analyticsReporter: SdkComponent.Analytics,
    private val tokenProvider: IdempotencyTokenProvider,
    private val markEventAsRead: suspend (eventId: String, IdempotencyTokenProvider) -> Unit,
) {

    /** The picture over the dashboard; null when there is none. */
    fun interface ImageProvider {
        suspend fun getBannerImage(): ImageModel?
    }

    fun interface Factory {
        operator fun invoke(tokenProvider: IdempotencyTokenProvider): SavingsDashboardInteractor
    }

    suspend fun getDashboardData(): Result<SavingsDashboardData> = repository.getDashboardData()

    /** Asks again every [POLL_INTERVAL_MS] (for [status]), giving each answer, until one needs no more polling or the tries run out. */
    fun getDashboardPolling(status: SavingsDashboardPollStatus): Flow<SavingsDashboardData> = flow {
        repeat(POLL_ATTEMPTS) {
            delay(POLL_INTERVAL_MS)
            val data = repository.getDashboardData().getOrNull() ?: return@repeat
            emit(data)
            if (!data.pollStatus.isNeedPolling) return@flow
        }
    }

    suspend fun onLayoutClosed(eventId: String?) {
        eventId?.let { markEventAsRead(it, tokenProvider) }
    }

    private companion object {
        const val POLL_INTERVAL_MS = 1_000L
        const val POLL_ATTEMPTS = 10
    }
}
