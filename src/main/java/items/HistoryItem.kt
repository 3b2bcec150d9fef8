package items

import java.util.Date
import ru.elranor.android.sdk.navigator.models.data.Debt
import ru.elranor.android.sdk.navigator.models.data.History

/** A debt order as a row of the order history's list (type 22): station brand, fuel, the debt, the date. */
fun HistoryItem(
    id: String,
    date: Date,
    title: String?,
    price: String,
    subtitle: String?,
    brandImageUrl: String?,
    debtMode: Boolean,
    orderItem: Debt.OrderItem,
) = listitems.HistoryItem(
    id = id,
    date = date,
    fuelType = title.orEmpty(),
    sum = price,
    title = subtitle,
    imageUrl = brandImageUrl,
    completed = !debtMode,
    history = History(
        id = id, stationGps = null, dateEnd = date, stationName = orderItem.station.name,
        litreCompleted = orderItem.order.litreCompleted, sumPaidCompleted = orderItem.order.sumPaidCompleted,
        fuel = null, columnId = null, status = null, reason = null, fuelId = orderItem.fuel.id, priceFuel = null,
        stationId = null, orderType = null, iconUrl = brandImageUrl, brandName = orderItem.station.brandName,
        currencySymbol = orderItem.currencySymbol, orderKind = null,
    ),
    kind = null,
    type = 22,
)
