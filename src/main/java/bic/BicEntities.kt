package bic

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

/** The server's hints on a requisites account number and its bank's BIC; null where it found no fault. */
data class AccountBicCheckEntity(val requisitesErrorHint: String?, val bicErrorHint: String?)

/** The banks a BIC names, or the hint why it names none. */
data class BanksByBicEntity(val errorHint: String?, val banks: List<BankItem>?)

data class BankItem(val title: String, val imageUrls: ThemedImageUrlEntity)
