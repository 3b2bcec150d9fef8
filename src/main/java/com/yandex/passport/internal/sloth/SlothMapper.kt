package com.yandex.passport.internal.sloth

import com.yandex.passport.api.KPassportEnvironment
import com.yandex.passport.api.PassportLoginAction
import com.yandex.passport.api.PassportTheme
import com.yandex.passport.api.PassportUid
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.sloth.data.SlothTheme

/** The SDK's values as the web sessions take them. */
internal object SlothMapper {
    fun theme(theme: PassportTheme) = SlothTheme.valueOf(theme.name)
    fun environment(environment: Environment) = KPassportEnvironment.from(environment)
}

/** The web sessions' values as the SDK takes them. */
internal object SlothConverters {
    fun toUid(uid: PassportUid) = Uid.from(uid)
    fun toLoginAction(action: String) = PassportLoginAction.values().firstOrNull { it.name.equals(action, true) } ?: PassportLoginAction.PASSWORD
}
