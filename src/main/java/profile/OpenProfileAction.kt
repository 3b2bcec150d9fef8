package profile

import android.os.Parcelable
import com.yandex.messaging.metrica.MetricaEvent
import kotlinx.parcelize.Parcelize

/** Opens the signed-in user's own profile. */
@Parcelize
class OpenProfileAction(val source: MetricaEvent) : Parcelable
