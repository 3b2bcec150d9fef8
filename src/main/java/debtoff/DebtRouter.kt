package debtoff

import android.content.Intent
import com.github.terrakok.cicerone.ResultListener
import com.github.terrakok.cicerone.ResultListenerHandler
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryActivity
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryArguments
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistorySource
import ru.elranor.navigation.Router

/**
 * The debt pay-off's screens (DebtOffActivity): debt info and the debt orders, the results they
 * send each other, and an order's details, which the order history activity shows.
 */
open class DebtRouter : Router() {

    fun listen(key: String, listener: ResultListener): ResultListenerHandler = setResultListener(key, listener)

    fun openOrderDetails(orderId: String, source: OrderHistorySource) {
        val context = TankerSdk.applicationContext
        context.startActivity(
            Intent(context, OrderHistoryActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("KEY_ARGUMENTS", OrderHistoryArguments.Details(orderId, source))
        )
    }

    fun openOrder(orderId: String, source: OrderHistorySource) = openOrderDetails(orderId, source)
}
