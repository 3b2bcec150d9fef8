package passport

import android.content.Context
import android.content.Intent
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.entities.Filter
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.properties.BindPhoneProperties
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.ui.bind_phone.BindPhoneActivity

/** The sign-in screens the messenger's auth opens. */
class PassportIntentProvider(private val context: Context) {

    /** Binds a phone to [uid], or to the current account where it is null; null where there is no such account. */
    fun createBindPhoneIntent(uid: Uid?): Intent? {
        val target = uid ?: PassportInitialization.getComponent().accountsRepository.currentUid() ?: return null
        val properties = LoginProperties(
            Filter.Builder().setPrimaryEnvironment(target.environment).build(), PassportTheme.FOLLOW_SYSTEM, target, null,
            BindPhoneProperties(target),
        )
        return Intent(context, BindPhoneActivity::class.java).putExtras(properties.toBundle())
    }
}
