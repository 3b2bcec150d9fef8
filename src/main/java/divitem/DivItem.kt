package divitem

import divdata.BankDivData
import listitem.Banner

/** The kinds of div rows a list shows; each gets its own delegate. */
enum class DivPrizesContext { TRANSACTION }

/** A row showing the div [data], of the kind [viewType]. */
data class DivItem<T>(val viewType: T, val data: BankDivData) : Banner
