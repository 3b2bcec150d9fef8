package invite

import android.app.Activity
import android.content.Intent
import com.yandex.messaging.metrica.MetricaEvent
import ru.yandex.mobile.gasstations.R

/** Invites people to the messenger: the invite text goes out through the apps that send texts. */
class InviteHelper(private val activity: Activity) {
    fun invite(source: MetricaEvent) {
        val text = activity.getString(R.string.messenger_invite_text)
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null))
    }
}
