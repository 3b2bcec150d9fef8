/*
 * Builds the rows of the account picker's list. Account rows show names and a Plus badge, phonish
 * rows show a name, and child rows show only a title. Clicks go to the shared wish consumer or to
 * the add action. AccountUi is the common layout that the account and info rows fill in.
 * AccountHandler writes an account's names into that layout.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.dorvivex.darkside.slab.Slab
import com.yandex.passport.R
import com.yandex.passport.internal.account.MasterAccount
import com.yandex.passport.internal.ui.bouncer.WishConsumer
import com.yandex.passport.internal.ui.bouncer.model.BouncerWish
import metrics.Dimens
import viewdsl.ViewScope
import viewdsl.createView

/** A row of the list: a title over a subtitle. */
internal class AccountUi(context: Context) : LayoutUi<LinearLayout>(context) {
    /**
     * The id lets this title be found by id.
     */
    val title = createView<TextView>(ctx).apply { id = R.id.passport_roundabout_account_title; textSize = 16f }
    val subtitle = createView<TextView>(ctx).apply { textSize = 13f }

    /** The Plus badge, shown for accounts with a Plus subscription. */
    val plus = View(ctx).apply {
        id = R.id.passport_roundabout_account_plus
        // The drawable is given the same 40 by 20 dp size as the view's layout params.
        background = PlusDrawable(ctx, Dimens.dp(40), Dimens.dp(20))
        layoutParams = LinearLayout.LayoutParams(Dimens.dp(40), Dimens.dp(20))
    }

    override fun ViewScope.createView() = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        minimumHeight = Dimens.dp(56)
        // The same 16 dp inset is used on both sides, with 8 dp at the top and bottom.
        Dimens.dp(16).let { setPadding(it, Dimens.dp(8), it, Dimens.dp(8)) }
        setBackgroundResource(R.drawable.passport_roundabout_account)
        addView(title)
        addView(subtitle)
        // Title, subtitle and badge are stacked top to bottom in this order.
        addView(plus)
    }
}

/** Shows an account's names in the row that it is handed. */
internal class AccountHandler(private val ui: AccountUi) {
    fun handle(account: MasterAccount, animationHints: Any?) {
        // The display name or login comes first; when that is null, the account name is shown
        // instead.
        ui.title.text = account.displayNameOrLogin ?: account.accountName
        ui.subtitle.text = account.login
        // An empty login hides the subtitle so that the row keeps no blank line.
        ui.subtitle.visibility = if (account.login.isEmpty()) View.GONE else View.VISIBLE
    }
}

internal open class AccountSlab(activity: Activity, val wishConsumer: WishConsumer) : Slab<AccountItem>() {
    override val layout = AccountUi(activity)
    val accountHandler = AccountHandler(layout)

    override suspend fun render(data: AccountItem) {
        show(data)
        // Set both ways on each render, so a render with hasPlus false hides a badge that an
        // earlier render showed.
        layout.plus.visibility = if (data.hasPlus) View.VISIBLE else View.GONE
        // The listener is replaced on every render, so a click acts on the data of the latest
        // render.
        layout.root.setOnClickListener { select(data) }
    }

    /**
     * show and select are open so that a subclass can change how a row is filled and what a click
     * does; render calls show, and a click calls select.
     */
    open fun show(data: AccountItem) = performBindRoundabout(data)

    open fun select(data: AccountItem) = performBindWish(data)
}

/** The account row that passes the account's badge on with its selection. */
internal class BadgedAccountSlab(activity: Activity, wishConsumer: WishConsumer) : AccountSlab(activity, wishConsumer) {
    override fun show(data: AccountItem) = performBindRoundabout(data)

    override fun select(data: AccountItem) = performBindWish(data)
}

internal class AddNewSlab(activity: Activity, val wishConsumer: WishConsumer) : Slab<AddNewItem>() {
    override val layout = BadgedAddNewUi(activity)

    /**
     * Only a click listener is set here; the data object carries nothing to display.
     */
    override suspend fun render(data: AddNewItem) = layout.root.setOnClickListener { performBindAction() }
}

internal class BadgedAddNewSlab(activity: Activity, val wishConsumer: WishConsumer) : Slab<AddNewItem>() {
    override val layout = BadgedAddNewUi(activity)

    override suspend fun render(data: AddNewItem) = layout.root.setOnClickListener { performBindAction() }
}

/** A row that shows one title. */
internal open class InfoSlab<T>(activity: Activity, private val title: (T) -> String?) : Slab<T>() {
    /**
     * Reuses the account layout but fills only the title, so the subtitle and the Plus badge stay
     * as AccountUi created them.
     */
    override val layout = AccountUi(activity)

    override suspend fun render(data: T) {
        layout.title.text = title(data)
    }
}

/** A phonish row, an icon and the account's name, selects its account like an account row. */
internal open class PhonishSlab(activity: Activity, private val wishConsumer: WishConsumer) : Slab<PhonishItem>() {
    override val layout = BadgedPhonishUi(activity)

    override suspend fun render(data: PhonishItem) {
        layout.title.text = data.account.displayNameOrLogin
        // The selection carries no badge, so the picker handles it like any other account
        // selection.
        layout.root.setOnClickListener { wishConsumer.accept(BouncerWish.SelectAccount(data.account)) }
    }
}

/**
 * The badged phonish and child rows add nothing to their plain versions.
 */
internal class BadgedPhonishSlab(activity: Activity, wishConsumer: WishConsumer) : PhonishSlab(activity, wishConsumer)
internal class ChildInfoSlab(activity: Activity) : InfoSlab<ChildInfoItem>(activity, { it.title })
internal class BadgedChildInfoSlab(activity: Activity) : InfoSlab<ChildInfoItem>(activity, { it.title })
