package contactinfo

import android.os.Parcelable
import com.yandex.messaging.metrica.MetricaEvent
import kotlinx.parcelize.Parcelize

/** The contact info screen's user, the chat it was opened from if any, and where it was opened. */
@Parcelize
class ContactInfoArgs(val source: MetricaEvent, val chatId: String?, val userId: String) : Parcelable
