/*
 * Shows the bouncer's account-list ("roundabout") state inside a single slot, placing the shared
 * inner slab in either a bottom-sheet or a fullscreen container. Each render first reports
 * analytics: which account uids are shown, which stored ones are not, and the badges on each shown
 * account. It then picks the container from the show mode and empties the other one. Only after
 * that does it run account processing and bind the inner slab. In bottom-sheet mode, a tap on the
 * root or a collapse or hide of the sheet emits a Cancel wish.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.SlabSlot
import com.dorvivex.darkside.slab.EmptySlab
import com.dorvivex.darkside.slab.LayoutSlab
import com.dorvivex.darkside.slab.Slab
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
import slots.SlotView
import time.TimeSpan
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope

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
    Slab<BouncerModel.Roundabout>() {

    /**
     * Holds whichever container layout the latest render chose; each render replaces its content.
     */
    private val slot = SlabSlot(SlotView(activity))
    private val layoutUi = RoundaboutSlabLayout(activity)
    /**
     * Kept between renders so the previous sheet callback can be removed before a new one is
     * added, leaving one listener per behavior.
     */
    private var sheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    override val layout: LayoutUi<FrameLayout> get() = layoutUi

    private inner class RoundaboutSlabLayout(context: Context) : LayoutUi<FrameLayout>(context) {
        override fun ViewScope.createView(): FrameLayout {
            val layout = FrameLayout(ctx)
            // The frame attaches itself to a parent only when the scope is a builder owner;
            // otherwise the caller adds the returned view.
            if (this is ViewBuilderOwner) {
                this.addToParent(layout)
            }
            val view = slot.view
            layout.addView(view)
            // Layout params already set on the slot view are kept; only a view without any gets
            // match-parent in both directions.
            view.layoutParams = view.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return layout
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Closing is reported on detach, so it fires however the slab leaves the screen.
        reporter.report(ReportEvents.Roundabout.Closed)
    }

    override suspend fun render(newState: BouncerModel.Roundabout) {
        val accountListProperties = newState.loginProperties.visualProperties.accountListProperties
        // Both item kinds reduce to the decimal string of their uid, so they compare directly with
        // the stored accounts' uids below.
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
        // For example, with stored uids 1, 2 and 3 and shown uids 1 and 3, the report carries
        // not-shown list [2] and count 1.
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
        // Built with associate, so if a uid appears twice the later item's badge names win.
        val loggedAccounts: Map<String, List<String>> =
            newState.accounts.filterIsInstance<BouncerAccountItem.Account>().associate { loggedAccount ->
                Pair(loggedAccount.masterAccount.uid.value.toString(), loggedAccount.badges.map { badgeInfo -> badgeInfo.name })
            }
        // Items that are not logged-in accounts are reported with an empty badge list.
        val remainingAccounts: Map<String, List<String>> =
            newState.accounts.filter { it !is BouncerAccountItem.Account }.filterIsInstance<BouncerAccountItem.Other>()
                .associate { remainingAccount ->
                    Pair(remainingAccount.uid.value.toString(), emptyList<String>())
                }
        // Map plus lets the right-hand map win on a shared key, so a uid present in both maps ends
        // up with an empty list.
        val allAccountsWithBadges: Map<String, List<String>> = loggedAccounts + remainingAccounts
        // Produces one badge parameter per distinct uid.
        badgesReporter.reportWithParamList(
            BadgesEvents.RoundaboutShown,
            allAccountsWithBadges.map { entry ->
                BadgesParam(entry.key, entry.value)
            }
        )
        when (accountListProperties.showMode) {
            AccountListShowMode.BOTTOM_SHEET -> {
                // The container not in use is given an empty slab, so the inner slab is attached
                // to only one container at a time.
                fullscreenUi.contentSlot.insert(EmptySlab(activity))
                bottomsheetUi.contentSlot.insert(innerSlab)
                slot.insert(LayoutSlab(bottomsheetUi))
                bottomsheetUi.root.setOnClickListener { wishSource.emit(BouncerWish.Cancel) }
                // Launched in the render's own coroutine context, so it is cancelled along with
                // it; the short delay runs before the sheet is expanded.
                CoroutineScope(coroutineContext).launch {
                    delay(TimeSpan(0, 0, 0, 100).millis)
                    val behavior = bottomsheetUi.bottomSheetBehavior
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // Without this removal, every bottom-sheet render would stack another callback
                    // and emit duplicate Cancel wishes.
                    sheetCallback?.let { behavior.removeBottomSheetCallback(it) }
                    sheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
                        override fun onStateChanged(bottomSheet: View, newState: Int) {
                            // A collapsed or hidden sheet counts as a dismissal, the same as
                            // tapping outside it.
                            if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                                wishSource.emit(BouncerWish.Cancel)
                            }
                        }

                        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                    }.also { behavior.addBottomSheetCallback(it) }
                }
            }
            AccountListShowMode.FULLSCREEN -> {
                // Mirrors the bottom-sheet branch, but no click or sheet listeners are set here.
                bottomsheetUi.contentSlot.insert(EmptySlab(activity))
                fullscreenUi.contentSlot.insert(innerSlab)
                slot.insert(LayoutSlab(fullscreenUi))
            }
        }
        // Runs after the container swap, so binding sees the inner slab already placed in its
        // final container.
        accountProcessing.process(newState)
        innerSlab.bind(newState)
    }
}
