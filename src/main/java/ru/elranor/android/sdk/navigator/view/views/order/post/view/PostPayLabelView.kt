/*
 * Draws a white label with a clock icon and the post-pay info title. Tapping it reports a post-pay
 * banner tap to analytics and then opens a web screen showing the post-pay info page, with the
 * same title as the label.
 */
package ru.elranor.android.sdk.navigator.view.views.order.post.view

import ru.elranor.android.sdk.navigator.analytics.Analytics
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.AttributeSet
import clicks.clickView
import ru.elranor.android.sdk.navigator.Constants
import ru.elranor.android.sdk.navigator.view.activities.ActionWebActivity
import ru.elranor.ui.TankerLabelView
import ru.elranor.utils.extensions.string
import ru.yandex.mobile.gasstations.R

internal class PostPayLabelView constructor(
    context: Context,
    attrs: AttributeSet?
) : TankerLabelView(context, attrs) {

    init {
        setTextColor(R.color.tanker_white)
        setBackgroundRes(R.drawable.tanker_bg_post_pay_hint)
        setLabelImageRes(R.drawable.tanker_ic_clock)
        title = string(R.string.tanker_postpay_info)
        arrowColor = Color.WHITE
        clickView {
            Analytics.reportEvent(
                Constants.OrderPlaceholderEvent.PostPayBannerTap,
                true
            )
            // startActivity below is called on the view's context.
            with(context) {
                val intent = ActionWebActivity.createIntent(
                    context,
                    string(R.string.tanker_postpay_info_url),
                    string(R.string.tanker_postpay_info)
                )
                // Without this flag, starting an activity from a context that is not an Activity
                // fails on Android.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }
}
