package modules

import ru.elranor.android.sdk.navigator.utils.DateFormatter

/** What the debt orders screen's view model is given besides the orders. */
class DebtOrdersListModule {
    fun dateFormatter(): DateFormatter = DateFormatter
}
