/*
 * A label that, on click, reports an optional analytics event and opens the insurance's action URL
 * in ActionWebActivity. Assigning insurance also copies its description into the label title, but
 * only when that description is not blank.
 */
package ru.elranor.android.sdk.navigator.view.views

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import ru.elranor.android.sdk.navigator.analytics.Analytics
import helpers.MailingSubscriptionController
import ru.elranor.android.sdk.navigator.Constants.InsuranceOpenEvent
import ru.elranor.android.sdk.navigator.models.data.Insurance
import ru.elranor.android.sdk.navigator.view.activities.ActionWebActivity
import ru.elranor.ui.TankerLabelView

class TankerInsuranceView(context: Context, attrs: AttributeSet?) : TankerLabelView(context, attrs) {

    var insurance: Insurance? = null
        set(value) {
            field = value
            value?.run {
                description?.let {
                    // A null or blank description leaves the previous title in place.
                    if (it.isNotBlank())
                        title = it
                }
            }
        }
    var event: InsuranceOpenEvent? = null

    init {
        MailingSubscriptionController.onClick(this) {
            event?.let { Analytics.reporter.reportEvent(it, null) }
            insurance?.let {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when the view's context is
                // not an Activity.
                context.startActivity(ActionWebActivity.createIntent(context, it.actionUrl, it.description)
                    .also { it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            }
        }
    }
}
