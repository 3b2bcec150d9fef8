package mailing

import android.view.View
import android.widget.CheckBox
import com.yandex.passport.internal.flags.FlagRepository

/** The box that lets a registration leave the mailing: shown where the registration makes the mailing optional. */
object MailingSubscriptionController {
    @Suppress("UNUSED_PARAMETER")
    fun setup(flagRepository: FlagRepository, checkBox: CheckBox, isOptional: Boolean) {
        checkBox.visibility = if (isOptional) View.VISIBLE else View.GONE
    }
}
