package com.yandex.passport.sloth.dependencies

import android.content.Context
import com.yandex.passport.api.PassportUid
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.RegistrationTypeProvider
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.SlothMethod
import com.yandex.passport.sloth.data.SlothParams

/** What a session needs of the SDK: where its page is, where its analytics go, and the sign-in by a page's cookies. */
class SlothDependencies(
    val context: Context,
    val reporter: MetricaReporter,
    val registrationTypeProvider: RegistrationTypeProvider,
    val urlProvider: (SlothParams) -> String,
    val authorizeByCookie: suspend (uid: PassportUid, url: String, cookies: String?) -> Result<Any>,
)

/** The commands a flow performs beyond those every page has. */
class SlothPerformConfigDependencies(val slothPerformConfiguration: Map<SlothMethod, CommandPerformer<*>>)
