package sdkdi

import androidx.appcompat.app.AppCompatActivity
import com.yandex.messaging.analytics.startup.StartupTimingsReporter
import messenger.SdkComponent
import update.AppUpdateDetector

/** Makes the messenger activities' components of the SDK's [parentComponent]. */
class SdkActivityComponentFactoryImpl(val parentComponent: SdkComponent)

/** What the SDK gives one messenger activity. */
class SdkActivityComponentImpl(private val parentComponent: SdkComponent, private val activity: AppCompatActivity) {
    private val startupTimingsReporter by lazy {
        StartupTimingsReporter(activity, parentComponent.analytics(), AppUpdateDetector())
    }

    fun startupTimingsReporter(): StartupTimingsReporter = startupTimingsReporter
}
