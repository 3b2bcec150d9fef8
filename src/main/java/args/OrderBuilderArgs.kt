package args

import android.os.Build
import android.os.Bundle
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder

/** The order of a payment screen in its arguments, under the key the paying screen reads too. */
object OrderBuilderArgs {
    private const val KEY_ORDER_BUILDER = "KEY_ORDER_BUILDER"

    fun putOrderBuilder(bundle: Bundle, orderBuilder: OrderBuilder) = bundle.putSerializable(KEY_ORDER_BUILDER, orderBuilder)

    fun readOrderBuilder(bundle: Bundle): OrderBuilder? =
        if (Build.VERSION.SDK_INT >= 33) bundle.getSerializable(KEY_ORDER_BUILDER, OrderBuilder::class.java)
        else @Suppress("DEPRECATION") bundle.getSerializable(KEY_ORDER_BUILDER) as? OrderBuilder
}
