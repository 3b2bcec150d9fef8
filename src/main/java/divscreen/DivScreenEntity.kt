package divscreen

import com.yandex.bank.core.utils.text.Text
import divdata.BankDivData

/**
 * A screen the server describes as a div, with its title.
 */
data class DivScreenEntity(val title: Text?, val divData: BankDivData)
