/*
 * Shows an account picker before sign-in and turns the user's choice into the caller's result. In
 * onCreate it filters the device's accounts through the login properties and builds a list from
 * them. The rows and the activity share one wish source. Each click becomes a wish that onWish
 * handles: a selection makes that account current and returns it, "add" starts the sign-in screen,
 * and cancel returns RESULT_CANCELED. When the sign-in screen runs, its result is passed through
 * unchanged.
 */
package com.yandex.passport.internal.ui.bouncer

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.yandex.passport.api.LoginOutcome
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.yandex.passport.common.coroutine.CoroutineDispatchers
import com.yandex.passport.internal.PassportInitialization
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.impl.PassportUiContracts
import com.yandex.passport.internal.properties.LoginProperties
import com.yandex.passport.internal.report.reporters.BadgesReporter
import com.yandex.passport.internal.report.reporters.EventReporter
import com.yandex.passport.internal.report.reporters.MasterAccountReporter
import com.yandex.passport.internal.ui.bouncer.model.BouncerAccountItem
import com.yandex.passport.internal.ui.bouncer.model.BouncerModel
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutAccountProcessing
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutAdapter
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutBottomsheetUi
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutFullscreenUi
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutInnerSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutInnerUi
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutItemsSink
import com.yandex.passport.internal.ui.bouncer.roundabout.RoundaboutSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AccountSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.AddNewSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedAccountSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedAddNewSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedChildInfoSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.BadgedPhonishSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.ChildInfoSlab
import com.yandex.passport.internal.ui.bouncer.roundabout.items.PhonishSlab
import com.yandex.passport.internal.ui.domik.DomikActivity
import kotlinx.coroutines.launch

/**
 * The account picker that a sign-in opens: the device's accounts that the filter accepts, as a
 * sheet or a screen of their own; a chosen account becomes the current one and is the result,
 * "add an account" opens the sign-in screen. Without such accounts the sign-in screen opens at once.
 */
internal class BouncerActivity : AppCompatActivity() {

    /**
     * Set in onCreate and read again by startLogin, so the sign-in screen gets the same properties
     * as the picker.
     */
    private lateinit var properties: LoginProperties
    /**
     * One instance is handed to every slab and to the collector in onCreate, so a click in any row
     * reaches onWish.
     */
    private val wishSource = BouncerWishSource()

    /**
     * Registered as a field so it exists before the activity starts. The sign-in screen's result
     * code and data become this activity's result unchanged.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        setResult(it.resultCode, it.data)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without extras is read as an empty bundle.
        properties = LoginProperties.fromBundle(intent.extras ?: Bundle())
        val component = PassportInitialization.getComponent()
        val accounts = component.accountsRetriever.retrieve().masterAccounts()
            .filter { properties.filter.accepts(it.uid, it.accountType) }
        // With no account that passes the filter, no list is shown. Sign-in starts only on a fresh
        // start, because after recreation the launcher still delivers the earlier sign-in's
        // result.
        if (accounts.isEmpty()) {
            if (savedInstanceState == null) startLogin()
            return
        }
        val ui = BouncerActivityUi(this)
        setContentView(ui.root)
        val flags = component.flagRepository
        // The factories come in plain and badged pairs for each row kind; the flags are passed
        // along with them.
        val adapter = RoundaboutAdapter(
            { AddNewSlab(this, wishSource) }, { BadgedAddNewSlab(this, wishSource) },
            { PhonishSlab(this, wishSource) }, { BadgedPhonishSlab(this, wishSource) },
            { AccountSlab(this, wishSource) }, { BadgedAccountSlab(this, wishSource) },
            { ChildInfoSlab(this) }, { BadgedChildInfoSlab(this) },
            flags,
        )
        // A single event reporter is shared by all three reporters below.
        val events = EventReporter()
        val roundabout = RoundaboutSlab(
            this,
            RoundaboutInnerSlab(RoundaboutInnerUi(this, adapter, flags), wishSource),
            RoundaboutFullscreenUi(this),
            RoundaboutBottomsheetUi(this),
            RoundaboutAccountProcessing(CoroutineDispatchers(), BadgesReporter(events), RoundaboutItemsSink(adapter)),
            wishSource,
            MasterAccountReporter(events, component.accountsRetriever),
            BadgesReporter(events),
        )
        ui.slot.insert(roundabout)
        // Every account starts with an empty badge list.
        roundabout.bind(BouncerModel.Roundabout(properties, accounts.map { BouncerAccountItem.Account(it, emptyList()) }))
        // The collection lives as long as the activity's lifecycle scope, so wishes stop being
        // handled once the activity is destroyed.
        lifecycleScope.launch { wishSource.wishes.collect(::onWish) }
    }

    private fun onWish(wish: BouncerWish) {
        when (wish) {
            is BouncerWish.SelectAccount -> select(wish.account)
            // The "add an account" wish opens sign-in instead of returning an account.
            BouncerWish.PopupConfigurationConfiguration -> startLogin()
            BouncerWish.Cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    private fun select(account: MasterAccount) {
        // The account becomes current on the device before the result is set, so the caller sees
        // it as current.
        PassportInitialization.getComponent().accountsRepository.setCurrent(account.uid)
        // The result carries the uid bundle and the account's display name and email.
        setResult(
            Activity.RESULT_OK,
            Intent().putExtras(PassportUiContracts.uidBundle(account.uid))
                .putExtra(PassportUiContracts.EXTRA_NAME, account.implementation.primaryDisplayName)
                .putExtra(PassportUiContracts.EXTRA_EMAIL, account.implementation.email),
        )
        finish()
    }

    private fun startLogin() = loginLauncher.launch(Intent(this, DomikActivity::class.java).putExtras(properties.toBundle()))

    /** Opens the picker for a sign-in with the properties given; its result is the sign-in's outcome. */
    class Contract : ActivityResultContract<LoginProperties, LoginOutcome>() {
        // The properties travel as intent extras and are read back by onCreate.
        override fun createIntent(context: Context, input: LoginProperties) =
            Intent(context, BouncerActivity::class.java).putExtras(input.toBundle())

        // The result code and data are turned into a login outcome.
        override fun parseResult(resultCode: Int, intent: Intent?) = PassportUiContracts.parseLoginOutcome(resultCode, intent)
    }
}
