package money

import com.yandex.bank.core.common.data.network.dto.Money
import com.yandex.bank.core.common.domain.entities.MoneyEntity
import com.yandex.bank.core.utils.NumberFormatUtils

/** The server's money with its amount formatted in its currency. */
fun Money.toMoneyEntity() = MoneyEntity(amount, currency, NumberFormatUtils.formatCurrency(amount, currency))
