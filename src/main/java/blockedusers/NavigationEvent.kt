package blockedusers

import android.os.Parcelable
import com.yandex.messaging.metrica.MetricaEvent
import kotlinx.parcelize.Parcelize

/** Opens the blocked users screen, from [source]. */
@Parcelize
class NavigationEvent(val source: MetricaEvent) : Parcelable
