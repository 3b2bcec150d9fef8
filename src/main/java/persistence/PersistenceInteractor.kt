package persistence

import com.yandex.bank.core.transfer.utils.domain.entities.BankEntity

/** Keeps the bank of a transfer to oneself, to be offered first next time. */
internal fun interface PersistenceInteractor {
    fun saveOffer(bank: BankEntity)
}
