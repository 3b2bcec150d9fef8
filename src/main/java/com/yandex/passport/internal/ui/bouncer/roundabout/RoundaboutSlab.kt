package com.yandex.passport.internal.ui.bouncer.roundabout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.SlabSlot
import com.dorvivex.darkside.slab.a_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.yandex.passport.api.AccountListShowMode
import com.yandex.passport.internal.report.AppearanceParam
import com.yandex.passport.internal.report.BadgesEvents
import com.yandex.passport.internal.report.BadgesParam
import com.yandex.passport.internal.report.ControlsParam
import com.yandex.passport.internal.report.NotShownCountParam
import com.yandex.passport.internal.report.NotShownUidsParam
import com.yandex.passport.internal.report.ReportEvents
import com.yandex.passport.internal.report.ShowModeParam
import com.yandex.passport.internal.report.ShownCountParam
import com.yandex.passport.internal.report.ShownUidsParam
import com.yandex.passport.internal.ui.bouncer.BouncerActivity
import com.yandex.passport.internal.ui.bouncer.BouncerWishSource
import com.yandex.passport.internal.ui.bouncer.model.BouncerAccountItem
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.internal.report.reporters.BadgesReporter
import com.yandex.passport.internal.report.reporters.MasterAccountReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

/**
 * Hosts the account list either as a bottom sheet or fullscreen, chosen per state by the show
 * mode, and reports when it is shown and closed.
 */
internal class RoundaboutSlab(
    private val activity: BouncerActivity,
    private val innerSlab: RoundaboutInnerSlab,
    private val fullscreenUi: RoundaboutFullscreenUi,
    private val bottomsheetUi: RoundaboutBottomsheetUi,
    private val accountProcessing: RoundaboutAccountProcessing,
    private val wishSource: BouncerWishSource,
    private val reporter: MasterAccountReporter,
    private val badgesReporter: BadgesReporter
) :
    a_2<FrameLayout, d6.e<FrameLayout>, BouncerModel.Roundabout>() {

    private val slot = SlabSlot(h6.m_2(activity, null, 0))
    private val layoutUi = RoundaboutSlabLayout(activity)

    override fun p(): d6.e<FrameLayout> = layoutUi

    private inner class RoundaboutSlabLayout(context: Context) : LayoutUi<FrameLayout>(context) {
        override fun d6.g_2.d(): FrameLayout {
            val layout = com.dorvivex.darkside.dsl.views.layouts.b_2((this as LayoutUi<*>).a)
            if (this is d6.a_2) {
                this.i(layout)
            }
            val view = slot.a
            layout.i(view)
            view.layoutParams = view.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return layout
        }
    }

    override fun a() {
        // Closed is reported only after the base teardown has run.
        super.a()
        reporter.report(ReportEvents.Roundabout.Closed)
    }

    override suspend fun q(newState: BouncerModel.Roundabout) {
        val accountListProperties = newState.loginProperties.visualProperties.accountListProperties
        val shownUids = newState.accounts.map {
            when (it) {
                is BouncerAccountItem.Other -> it.uid.value.toString()
                is BouncerAccountItem.Account -> it.masterAccount.uid.value.toString()
            }
        }
        // Uids of the stored accounts that are not in the shown list
        val notShownUids = reporter.accountsRetriever.retrieve().masterAccounts()
            .map { it.uid.value.toString() }
            .filter { uid -> uid !in shownUids }
        reporter.reportWithParams(
            ReportEvents.Roundabout.Shown,
            ShownUidsParam(shownUids),
            ShownCountParam(shownUids.size),
            NotShownUidsParam(notShownUids),
            NotShownCountParam(notShownUids.size),
            ShowModeParam(accountListProperties.showMode),
            AppearanceParam(accountListProperties.appearance),
            ControlsParam(accountListProperties.controls, 2),
            BadgesParam(accountListProperties.badges)
        )
        // Keyed by uid, so for a repeated uid only the last item's badges are kept.
        val loggedAccounts: Map<String, List<String>> =
            newState.accounts.filterIsInstance<BouncerAccountItem.Account>().associate { loggedAccount ->
                Pair(loggedAccount.masterAccount.uid.value.toString(), loggedAccount.badges.map { badgeInfo -> badgeInfo.name })
            }
        // Other items carry no badges, so each gets an empty list.
        val remainingAccounts: Map<String, List<String>> =
            newState.accounts.filter { it !is BouncerAccountItem.Account }.filterIsInstance<BouncerAccountItem.Other>()
                .associate { remainingAccount ->
                    Pair(remainingAccount.uid.value.toString(), emptyList<String>())
                }
        // On a shared key the right-hand map wins: if uid "1" is an Account with badges [x] and
        // also an Other, the result maps "1" to an empty list.
        val allAccountsWithBadges: Map<String, List<String>> = loggedAccounts + remainingAccounts
        // Sends one badge param per distinct uid.
        badgesReporter.reportWithParamList(
            BadgesEvents.RoundaboutShown,
            allAccountsWithBadges.map { entry ->
                BadgesParam(entry.key, entry.value)
            }
        )
        when (accountListProperties.showMode) {
            AccountListShowMode.BOTTOM_SHEET -> {
                // The fullscreen slot is refilled first, so innerSlab ends up only inside the
                // bottom sheet.
                fullscreenUi.contentSlot.b(b8.c_2.C(activity))
                bottomsheetUi.contentSlot.b(innerSlab)
                slot.b(b8.c_2.e(bottomsheetUi))
                d8.b_2.c(bottomsheetUi.a()) { wishSource.emit(BouncerWish.Cancel) }
                // Shares the caller's job, so this delayed step is cancelled together with this
                // update.
                CoroutineScope(coroutineContext).launch {
                    delay(a6.a_2.m(a6.a_2.a(0, 0, 0, 100)))
                    val behavior = bottomsheetUi.bottomSheetBehavior
                    // 3: expanded
                    behavior.J(3)
                    // Registered after the sheet is expanded, so only later collapse or hide turns
                    // into a cancel wish.
                    behavior.t(object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            // 4: collapsed, 5: hidden
                            if (newState == 4 || newState == 5) {
                                wishSource.emit(BouncerWish.Cancel)
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    })
                }
            }
            AccountListShowMode.FULLSCREEN -> {
                // Mirror of the bottom-sheet case: the sheet slot is refilled and innerSlab goes
                // fullscreen.
                bottomsheetUi.contentSlot.b(b8.c_2.C(activity))
                fullscreenUi.contentSlot.b(innerSlab)
                slot.b(b8.c_2.e(fullscreenUi))
            }
        }
        // Runs on every state, after innerSlab is placed in its container.
        accountProcessing.process(newState)
        innerSlab.j(newState)
    }
}
