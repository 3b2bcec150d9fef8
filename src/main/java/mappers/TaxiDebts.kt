package mappers

import items.TaxiDebtItem
import ru.elranor.android.sdk.navigator.models.data.Taximeter

/** The rows of a driver's corporate debts: the corporation and what is owed. */
fun List<Taximeter.Home.Debt>.toDebtViewHolderModels(): List<TaxiDebtItem> = map { TaxiDebtItem(it.corpName, it.debtSum) }

/** The same rows under the name the home's debts card uses. */
fun List<Taximeter.Home.Debt>.toListItems(): List<TaxiDebtItem> = toDebtViewHolderModels()
