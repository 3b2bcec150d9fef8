package com.yandex.bank.feature.cashback.impl.domain

import com.yandex.bank.feature.cashback.impl.entities.CashbackSelectorCategoryEntity
import com.yandex.bank.feature.cashback.impl.entities.SelectedCodeStatus
import com.yandex.bank.feature.cashback.impl.entities.SuggestedCashbackPromoEntity
import cashback.CashbackPromos
import com.yandex.bank.feature.cashback.impl.repositiories.CashbackRepository
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.withContext

/** Loads the cashback dashboard; its loads run on [Dependencies.taskExecutor], so a screen can drop them. */
internal class CashbackInteractor(
    private val repository: CashbackRepository,
    val dependencies: Dependencies = Dependencies(TaskExecutor())
) {

    class Dependencies(val taskExecutor: TaskExecutor)

    /** Runs tasks until they are cancelled all at once; later tasks run again. */
    class TaskExecutor {
        private val job = SupervisorJob()

        suspend fun <T> execute(task: suspend () -> T): T = withContext(job) { task() }

        fun cancelAll() = job.cancelChildren()
    }

    suspend fun loadDashboard(agreementId: String): Result<CashbackPromos> =
        dependencies.taskExecutor.execute { repository.getPromos(agreementId) }

    /** Chooses [categories] in [promo]; [idempotencyToken] makes a repeated choice one. */
    suspend fun submitCategories(
        promo: SuggestedCashbackPromoEntity,
        categories: List<CashbackSelectorCategoryEntity>,
        idempotencyToken: String,
        agreementId: String
    ): Result<SelectedCodeStatus> = dependencies.taskExecutor.execute {
        repository.submitCategories(promo.promoId.id, promo.promoType.type, categories, idempotencyToken, agreementId)
    }
}
