package args

import android.os.Parcelable
import com.yandex.messaging.ui.sharing.SharingData
import kotlinx.parcelize.Parcelize

/** The sharing screen's arguments: what is shared. */
@Parcelize
class SharingArguments(val data: SharingData) : Parcelable {
    val sharingData: SharingData get() = data
}
