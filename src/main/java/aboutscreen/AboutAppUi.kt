/*
 * Builds the about screen entirely in code and stacks its views in one vertical column. Nothing
 * here sets the version text, shows the id rows or handles taps; the holder of [views] has to do
 * that.
 */
package aboutscreen

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi

/** The about screen: the version, a tap target that reveals the device ids, and the legal links. */
class AboutAppUi(activity: Activity) : ScreenUi {

    class Views(activity: Activity) {
        val hiddenInfoTrigger = TextView(activity).apply { setText(R.string.messenger_about_title) }
        val version = TextView(activity)
        /**
         * Both id rows start GONE, so they take no room in the column until made visible.
         */
        val uuid = TextView(activity).apply { visibility = View.GONE }
        val deviceid = TextView(activity).apply { visibility = View.GONE }
        val licenseAgreement = TextView(activity).apply { setText(R.string.messenger_about_license_agreement) }
        val userPolicy = TextView(activity).apply { setText(R.string.messenger_about_user_policy) }
        val moreApps = TextView(activity).apply { setText(R.string.messenger_about_more_apps) }
    }

    val views = Views(activity)

    override val root: View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        with(views) {
            // The list order is the top-to-bottom order on screen, and a view declared in Views
            // appears only if it is also listed here.
            listOf(hiddenInfoTrigger, version, uuid, deviceid, licenseAgreement, userPolicy, moreApps).forEach(::addView)
        }
    }
}
