/*
 * Shows a refuel failure screen whose title is the description argument or, when that is missing
 * or blank, the readable text for the order status. Arguments are read from the BaseView bundle
 * through the companion's key helpers, and the order is unpacked lazily. Retry records an
 * analytics event and then asks the nearest ancestor Router to go back. Support opens SDK support
 * with the order's id.
 */
package ru.elranor.android.sdk.navigator.view.views.refuelerror

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.ViewParent
import clicks.onClick
import java.util.LinkedHashMap
import kotlinx.android.synthetic.main.tanker_view_refuel_error.view.retryBtn
import kotlinx.android.synthetic.main.tanker_view_refuel_error.view.supportBtn
import kotlinx.android.synthetic.main.tanker_view_refuel_error.view.titleTv
import navigation.Router
import ru.elranor.android.sdk.navigator.Constants.Event
import ru.elranor.android.sdk.navigator.TankerSdk
import ru.elranor.android.sdk.navigator.models.data.StatusOrder
import ru.elranor.android.sdk.navigator.models.order.OrderBuilder
import ru.elranor.android.sdk.navigator.view.views.BaseView
import ru.yandex.mobile.gasstations.R

class RefuelErrorView(context: Context) : BaseView(context) {

    companion object {
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"
        private const val KEY_STATUS_ORDER = "KEY_STATUS_ORDER"
        private const val KEY_DESCRIPTION = "KEY_DESCRIPTION"

        /**
         * On API 33 and above this uses the typed getSerializable, and below that a cast. The !!
         * throws if the key is absent or holds another type, so callers must store an OrderBuilder
         * under KEY_ORDER_ID.
         */
        fun orderFromArgs(args: Bundle): OrderBuilder = (if (Build.VERSION.SDK_INT >= 33)
            args.getSerializable(KEY_ORDER_ID, OrderBuilder::class.java)
        else
            (args.getSerializable(KEY_ORDER_ID) as? OrderBuilder))!!

        /**
         * Same rule as orderFromArgs: a StatusOrder must be stored under KEY_STATUS_ORDER or this
         * throws.
         */
        fun statusFromArgs(args: Bundle): StatusOrder = (if (Build.VERSION.SDK_INT >= 33)
            args.getSerializable(KEY_STATUS_ORDER, StatusOrder::class.java)
        else
            (args.getSerializable(KEY_STATUS_ORDER) as? StatusOrder))!!
    }

    /**
     * Read only on the first retry or support tap. It throws if arguments are still null at that
     * point.
     */
    private val orderBuilder by lazy {
        orderFromArgs(arguments!!)
    }

    init {
        id = R.id.tanker_refuel_error
        inflate(context, R.layout.tanker_view_refuel_error, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A blank description counts as absent. statusFromArgs runs only in that fallback case.
        titleTv.text = arguments?.getString(KEY_DESCRIPTION)?.takeUnless {
            it.isBlank()
        } ?: StatusOrder.humanReadableString(
            context,
            statusFromArgs(arguments!!)
        )

        retryBtn.onClick {
            Analytics.track(
                Event.RetryOrder,
                LinkedHashMap(),
                orderBuilder,
            )

            // Nearest Router among the ancestors of this view
            var viewParent: ViewParent? = parent
            // The walk stops at the first Router or at the top of the hierarchy. If no Router is
            // found, back() is skipped and the tap only records analytics.
            while (viewParent != null && viewParent !is Router) {
                viewParent = viewParent.parent
            }
            (viewParent as? Router)?.back()
        }
        supportBtn.onClick {
            TankerSdk.openSupport(orderBuilder.orderId)
        }
    }
}
