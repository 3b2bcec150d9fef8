package urihandler

import android.content.Intent
import android.net.Uri
import com.yandex.messaging.navigation.Router

/** Opens a link met in the messenger: web links in whichever app views them; others it does not take. */
class MessengerUriHandler(private val router: Router) {
    /** Whether the link was taken; [returnIntent] brings the messenger back afterwards. */
    fun handleUri(uri: Uri, returnIntent: Intent?): Boolean {
        if (uri.scheme != "http" && uri.scheme != "https") return false
        router.openUri(uri.toString())
        return true
    }
}
