package licenselink

import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.Fragment
import ru.elranor.android.sdk.navigator.view.activities.ActionWebActivity
import ru.yandex.mobile.gasstations.R

/** The link to the car data licence in the car found screen: opens the licence page. */
class LicenseLinkSpan(private val fragment: Fragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val context = fragment.requireContext()
        context.startActivity(
            ActionWebActivity.createIntent(
                context,
                context.getString(R.string.tanker_car_info_search_result_license_link),
                context.getString(R.string.tanker_car_info_search_result_license_link_text),
            )
        )
    }
}
