/*
 * Turns each start action of the bouncer screen into one action that picks the screen to show: a
 * sloth web flow with parameters built from the login properties, or the loyalty screen carrying
 * the accounts from the start action. Other action types are dropped and produce nothing. The
 * choice between the two depends on the slot feature, the social registration uid and the type of
 * the selected account. Inside the sloth branch, the first matching login property fixes the
 * variant.
 */
package com.yandex.passport.internal.ui.bouncer.model.middleware

import com.yandex.passport.api.PassportAccountType
import com.yandex.passport.internal.features.SlotFeature
import com.yandex.passport.internal.flags.FlagRepository
import com.yandex.passport.internal.flags.Flags
import com.yandex.passport.internal.flags.experiments.FrozenExperiments
import com.yandex.passport.internal.properties.PassportProperties
import com.yandex.passport.internal.report.ReportEvent
import com.yandex.passport.internal.report.UidParam
import com.yandex.passport.internal.report.reporters.ReporterBase
import com.yandex.passport.internal.sloth.SlothHelper
import com.yandex.passport.internal.ui.bouncer.model.BouncerAction
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.sloth.data.SlothParams
import com.yandex.passport.sloth.data.SlothVariant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import mvi.Middleware

/**
 * Keeps no state of its own, so each start action is mapped on its own and a repeated start yields
 * a fresh decision.
 */
class ShowMansionMiddleware(
    private val slotFeature: SlotFeature,
    private val properties: PassportProperties,
    private val flagsRepository: FlagRepository,
    private val reporter: ReporterBase,
) : Middleware<BouncerAction> {
    override fun accept(actions: Flow<BouncerAction>): Flow<BouncerAction> {
        // Only Start actions pass this filter, so this middleware emits nothing for any other
        // action.
        val filtered = actions
            .filterIsInstance<BouncerAction.Start>()
        return filtered
            .map { action ->
                val context = action.loginProperties
                val acceptedAccount = action.selectedAccount
                // The sloth flow is used only when the slot feature is on, no social registration uid
                // is set and the selected account is neither social nor mailish.
                val isLoyaltyEnabled = !(slotFeature.isEnabled(context) && context.socialRegistrationProperties.uid == null) ||
                        acceptedAccount?.accountType == PassportAccountType.SOCIAL ||
                        acceptedAccount?.accountType == PassportAccountType.MAILISH

                // Worked case: slot feature on, no social registration uid and no selected account
                // gives !(true && true) = false with both type checks false, so the sloth branch
                // runs; a social selected account makes the flag true and shows loyalty instead.
                if (!isLoyaltyEnabled) {
                    val variant = context.run {
                        // Branches are checked in order, so bind phone wins over turbo params,
                        // which win over registration only, then a selected uid, then social auth;
                        // with none of them set the flow falls back to login by hint.
                        when {
                            bindPhoneProperties != null -> {
                                SlothVariant.WithPhone(
                                    bindPhoneProperties.uid,
                                    bindPhoneProperties.phoneNumber,
                                    bindPhoneProperties.isPhoneEditable,
                                    SlothHelper.loginProperties(properties, this)
                                ).also {
                                    // The bind phone event is reported while the variant is built,
                                    // once for each start action that reaches this branch, with
                                    // the uid value as a string.
                                    reporter.report(
                                        ReportEvent.Login.BIND_PHONE,
                                        UidParam(bindPhoneProperties.uid.value.toString())
                                    )
                                }
                            }
                            turboAuthParams != null -> {
                                SlothVariant.Turbo(
                                    turboAuthParams.xtoken, turboAuthParams.login,
                                    turboAuthParams.clientId, turboAuthParams.clientSecret,
                                    SlothHelper.loginProperties(properties, this)
                                )
                            }
                            isRegistrationOnlyRequired -> {
                                SlothVariant.Passport(SlothHelper.loginProperties(properties, this))
                            }
                            selectedUid != null -> {
                                // Prefers the selected account's login and falls back to the login
                                // hint when there is no account or it has no login, so the value
                                // passed on may be null.
                                val userLogin = (acceptedAccount?.userLogin ?: loginHint)
                                SlothVariant.ByUid(
                                    userLogin, selectedUid, action.isRelogin,
                                    SlothHelper.loginProperties(properties, context)
                                )
                            }
                            visualProperties.isSocialAuthRequired -> {
                                SlothVariant.Social(SlothHelper.loginProperties(properties, this))
                            }
                            else -> {
                                SlothVariant.ByLogin(loginHint, SlothHelper.loginProperties(properties, this))
                            }
                        }
                    }
                    // Environment comes from the filter's primary environment; web properties
                    // combine the login's web properties with the sloth web properties flag, read
                    // at the time each action is mapped.
                    val params = SlothParams(
                        variant,
                        environment = SlothHelper.environment(
                            context.filter.primaryEnvironment
                        ),
                        webProperties = SlothHelper.webProperties(
                            context.webAmProperties,
                            flagsRepository[Flags.SLOTH_WEB_PROPERTIES]
                        )
                    )
                    BouncerAction.ShowSloth(params)
                } else {
                    // Loyalty info is built without loaded experiments, an empty map with both the
                    // failed and loaded flags false, while the accounts, the relogin flag and the
                    // back navigation flag are passed through from the start action.
                    BouncerAction.ShowLoyalty(
                        BouncerModel.LoyaltyInfo(
                            loginProperties = context,
                            experiments = FrozenExperiments(emptyMap(), failed = false, loadedSuccessfully = false),
                            isAccountsChangeAllowed = action.isAccountsChangeAllowed,
                            masterAccounts = action.masterAccounts,
                            selectedAccount = acceptedAccount,
                            isRelogin = action.isRelogin,
                            canGoBack = action.canGoBack,
                        )
                    )
                }
            }
    }
}
