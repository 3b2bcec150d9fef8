/*
 * Sets up the about screen. The link rows open URIs taken from string resources through the
 * router. A hidden trigger reveals copyable analytics identifiers after repeated taps, and the
 * version label shows a fixed version string that is copied on long press. All listeners are
 * attached once in init, and the tap counter is the only mutable state, read and written only
 * inside click handlers.
 */
package com.yandex.messaging.ui.about

import aboutscreen.AboutAppUi
import android.app.Activity
import android.view.View
import android.widget.Toast
import brick.BrickBase
import clipboard.ClipboardController
import com.yandex.dsl.views.LongClickListener
import com.yandex.dsl.views.onClick
import com.yandex.messaging.navigation.Router
import com.yandex.metrica.YandexMetricaInternal
import java.util.Calendar
import ru.yandex.mobile.gasstations.R
import screen.ScreenUi

class AboutAppBrick(
    private val activity: Activity,
    private val ui: AboutAppUi,
    private val router: Router,
    private val clipboardController: ClipboardController
) : BrickBase() {

    init {
        ui.views.run {
            // Copyright year comes from a fixed timestamp
            activity.resources.getString(
                R.string.messenger_about_copyright_label,
                Calendar.getInstance().apply { timeInMillis = 1698067293460L }.get(Calendar.YEAR).toString()
            )

            licenseAgreement.onClick {
                val uri = licenseAgreement.resources.getString(R.string.messenger_about_link_license_agreement)
                router.openUri(uri)
            }

            userPolicy.onClick {
                val uri = licenseAgreement.resources.getString(R.string.messenger_about_link_user_policy)
                router.openUri(uri)
            }

            moreApps.onClick {
                val uri = licenseAgreement.resources.getString(R.string.messenger_about_link_yandex_apps)
                router.openUri(uri)
            }

            // Every fifth tap reveals the device identifiers
            hiddenInfoTrigger.onClick {
                // The counter cycles through 0 to 4, so taps one to four give 1 to 4 and the fifth
                // gives 0, which reveals the IDs. The tenth, fifteenth and later fifth taps fill
                // the texts and reattach the listeners again.
                tapCount = (tapCount + 1) % 5
                if (tapCount == 0) {
                    uuid.text = "UUID: ${YandexMetricaInternal.getUuid(activity)}"
                    deviceid.text = "DeviceID: ${YandexMetricaInternal.getDeviceId(activity)}"
                    // The UUID is fetched again at click time rather than taken from the shown
                    // text, and a null value is copied as an empty string.
                    uuid.onClick {
                        YandexMetricaInternal.getUuid(activity).apply {
                            if (clipboardController.copy("uuid", this ?: "")) {
                                // The toast appears only when the clipboard controller reports a
                                // successful copy.
                                Toast.makeText(activity, R.string.chat_share_copy_done_toast, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    deviceid.onClick {
                        YandexMetricaInternal.getDeviceId(activity).apply {
                            if (clipboardController.copy("deviceid", this ?: "")) {
                                Toast.makeText(activity, R.string.chat_share_copy_done_toast, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    uuid.visibility = View.VISIBLE
                    deviceid.visibility = View.VISIBLE
                }
            }

            // The local val captures the view so the long-click lambda copies whatever text it
            // shows, label formatting included.
            val version = version
            version.text = activity.resources.getString(R.string.messenger_about_version, "183.0.18")
            version.setOnLongClickListener(LongClickListener(version) {
                if (clipboardController.copy("version", version.text)) {
                    Toast.makeText(activity, R.string.chat_share_copy_done_toast, Toast.LENGTH_SHORT).show()
                }
            })

        }
    }

    /**
     * This initializer runs after the init block because of declaration order, but it does no harm
     * because the counter is only used later inside click handlers.
     */
    private var tapCount = 0

    /**
     * The screen shown is the injected UI whose views were wired in init.
     */
    override fun getScreenUi(): ScreenUi = ui
}
