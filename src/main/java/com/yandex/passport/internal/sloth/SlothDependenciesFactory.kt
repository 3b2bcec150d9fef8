package com.yandex.passport.internal.sloth

import android.content.Context
import com.yandex.passport.internal.Environment
import com.yandex.passport.internal.analytics.AnalyticsFromValue
import com.yandex.passport.internal.entities.Cookie
import com.yandex.passport.internal.entities.Uid
import com.yandex.passport.internal.network.BaseUrlDispatcher
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.ValueParam
import com.yandex.passport.internal.report.reporters.EventReporter
import com.yandex.passport.internal.usecase.authorize.AuthByCookieUseCase
import com.yandex.passport.sloth.MetricaReporter
import com.yandex.passport.sloth.RegistrationTypeProvider
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.SlothMethod
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import com.yandex.passport.sloth.dependencies.SlothDependencies

/** The web sessions' ties to the SDK: pages on the environment's front end, metrics, and sign-in by a page's session cookie. */
internal class SlothDependenciesFactory(
    private val context: Context,
    private val baseUrlDispatcher: BaseUrlDispatcher,
    private val eventReporter: EventReporter,
    private val authByCookieUseCase: AuthByCookieUseCase,
) {
    val reporter = MetricaReporter { eventReporter.report(ReportEvent("sloth"), listOf(ValueParam("event", it.toString()))) }

    private fun frontend(params: SlothParams) = baseUrlDispatcher.frontendUrl(Environment.from(params.environment.passportEnvironment), null)

    fun create() = SlothDependencies(
        context,
        reporter,
        RegistrationTypeProvider { it },
        { params ->
            when (val variant = params.variant) {
                is SlothVariant.Account -> variant.url
                is SlothVariant.UserMenu -> "${frontend(params)}/am?mode=${variant.mode}&uid=${variant.uid.value}&theme=${variant.theme.name.lowercase()}"
                is SlothVariant.ChangePassword -> "${frontend(params)}/am?mode=${variant.mode}&uid=${variant.uid.value}"
                else -> "${frontend(params)}/am?mode=${variant.mode}"
            }
        },
        { uid, url, cookies ->
            authByCookieUseCase.execute(
                AuthByCookieUseCase.Params(
                    Cookie(Environment.from(uid.environment), url, cookies), AnalyticsFromValue.SLOTH_AUTH_BY_COOKIE, null, reloginUid = Uid.from(uid),
                ),
            )
        },
    )
}

/** The user menu's own command: the item its page finished with. */
internal class SlothUserMenuPerformConfiguration(val config: Pair<SlothMethod, CommandPerformer<*>>)

/** The web card's own commands: its size, and the password change its page begins. */
internal class SlothWebCardPerformConfiguration(val performers: List<Pair<SlothMethod, CommandPerformer<*>>>)

/** The commands of a flow's page beyond those every page has, by their names. */
internal class SlothStandalonePerformConfiguration(val performConfiguration: Map<String, CommandPerformer<*>>)
