package bankitems

import com.yandex.bank.core.common.domain.entities.ThemedImageUrlEntity

/** A bank row the server offers with its own link: a bank to check the receiver at, or another screen. */
internal data class BankItem(val title: String, val subtitle: String?, val logo: ThemedImageUrlEntity?, val deeplink: String?)
