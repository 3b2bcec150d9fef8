/*
 * Shows a horizontal, fading-in strip of reactions for one message and sends the chosen one. On
 * attach it subscribes to the reactions config and, for an eligible message, to the chooser
 * observable, passing itself as the listener each time. Available reaction ids arrive in
 * setAvailableReactions and the message's current reactions arrive in showReactions.
 * updateReactions draws only once both are present. A click builds a ReactionAction with a
 * predicted reactions update, posts it to the timeline's logic handler, and closes the menu.
 * Detaching closes both subscriptions and resets the cached data and the view.
 */
package com.yandex.messaging.internal.view.messagemenu.reactionschooser

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chooser.ReactionsAdapter
import chooser.ReactionsChooserObservable
import com.yandex.bricks.Brick
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.authorized.AuthorizedComponent
import com.yandex.messaging.internal.entities.BackendConfig
import com.yandex.messaging.internal.entities.FullReactionInfo
import com.yandex.messaging.internal.entities.MessageReactions
import com.yandex.messaging.internal.entities.message.ReactionInfo
import com.yandex.messaging.internal.view.messagemenu.MessageMenuBrick
import messagereactions.ReactionAction
import messagereactions.ReactionsListener
import messagereactions.ReactionsUpdate
import reactions.ReactionsComposer
import reactions.ReactionsConfigObservable
import ru.yandex.mobile.gasstations.R
import tasks.SendReactionRunnable
import timeline.TimelineActions

internal class ReactionsChooserBrick(
    activity: Activity,
    private val reactionsConfigObservable: ReactionsConfigObservable,
    private val adapter: ReactionsAdapter,
    private val reactionsChooserObservable: ReactionsChooserObservable,
    private val timelineActions: TimelineActions,
    private val reactionsComposer: ReactionsComposer
) : Brick(), ReactionsConfigObservable.Listener, ReactionsListener {
    /**
     * Inflated once without a parent and returned by getView for the brick's whole life.
     */
    private val view = View.inflate(activity, R.layout.msg_b_reactions_chooser, null)

    override fun getView(): View = view

    /**
     * Both stay null until their callbacks arrive, and updateReactions waits for both of them.
     */
    private var reactionIds: List<Int>? = null
    private var reactionInfos: List<FullReactionInfo>? = null
    /**
     * Read inside the click handler when it runs, so it reflects the latest showReactions call.
     */
    private var messageTimestamp: Long = 0L
    /**
     * Set from outside; after a reaction is sent the menu is closed only if this is non-null.
     */
    var menuHandle: MessageMenuBrick.Host? = null
    private var localMessageSubscription: AuthorizedComponent.Subscription? = null
    private var reactionsSubscription: AuthorizedComponent.Subscription? = null

    init {
        view.findViewById<RecyclerView>(R.id.reactions_list).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            adapter = this@ReactionsChooserBrick.adapter
        }
    }

    /**
     * Nulling the subscriptions lets a later attach create fresh ones. Clearing the ids and infos
     * stops a late callback from showing stale data before both arrive again. The fade is
     * cancelled so a running animation cannot keep changing alpha on the hidden view.
     */
    override fun onBrickDetach() {
        super.onBrickDetach()
        reactionsSubscription?.close()
        reactionsSubscription = null
        localMessageSubscription?.close()
        localMessageSubscription = null
        reactionIds = null
        reactionInfos = null
        view.visibility = View.GONE
        view.animate().cancel()
        adapter.setReactions(listOf())
    }

    /**
     * Available ids come first in their given order, each taking count and checked state from a
     * matching info or else 0 and false. Infos not already in the list are then appended. For
     * example, ids [1, 2] with infos [(3, 1, unchecked)] give [(1, 0), (2, 0), (3, 1)].
     */
    private fun updateReactions() {
        val chosenIds = reactionIds ?: return
        // An empty id list shows nothing and leaves the adapter as it was.
        if (chosenIds.isEmpty()) return
        val infos = reactionInfos ?: return
        val reactions = mutableListOf<FullReactionInfo>()
        chosenIds.forEach { type ->
            val reaction = infos.find { it.type == type }
            reactions.add(FullReactionInfo(type, reaction?.count ?: 0, reaction?.isChecked ?: false))
        }
        infos.forEach {
            if (reactions.contains(it).not()) {
                reactions.add(it)
            }
        }
        adapter.setReactions(reactions)
        // The fade runs only when the view is not already visible, so later updates refresh the
        // list without restarting the animation.
        if (view.visibility != View.VISIBLE) {
            view.apply {
                alpha = 0f
                visibility = View.VISIBLE
            }.animate()
                .alpha(1f)
                .setDuration(200L)
                .start()
        }
    }

    /**
     * Swapping in an empty handler stops clicks on the cleared list from sending anything.
     */
    override fun hideReactions() {
        view.visibility = View.GONE
        adapter.onReactionClick = { _, _ -> }
        adapter.setReactions(listOf())
    }

    override fun setAvailableReactions(reactionIds: List<Int>) {
        this.reactionIds = reactionIds
        updateReactions()
    }

    override fun showReactions(
        refToReact: ServerMessageRef,
        messageTimestamp: Long,
        reactionInfos: List<FullReactionInfo>
    ) {
        // These fields are stored before the handler is set, and the handler reads them at click
        // time rather than capturing them here.
        this@ReactionsChooserBrick.reactionInfos = reactionInfos
        this@ReactionsChooserBrick.messageTimestamp = messageTimestamp
        // A checked click uses operation 1 and sets the special type to 0. An unchecked click uses
        // operation 2 and sets it to the clicked type.
        adapter.onReactionClick = { reaction, isChecked ->
            val operation = if (isChecked) 1 else 2
            val recreateForbiddenReaction = if (isChecked) 0 else reaction
            val action = this@ReactionsChooserBrick.reactionInfos?.let { infos ->
                val reactions = infos.map {
                    ReactionInfo().apply {
                        type = it.type
                        // Each type loses one when checked, and the clicked type gains one. With
                        // infos [(5, 3, checked), (7, 1, unchecked)], an unchecked click on 7
                        // gives 5→2 and 7→2.
                        count = it.count - if (it.isChecked) 1 else 0
                        if (type == recreateForbiddenReaction) count++
                    }
                }
                val hasRecreateForbiddenReaction = reactions.any {
                    it.type == recreateForbiddenReaction
                }
                // A clicked type missing from the infos is appended with count 1. When isChecked
                // is true the special value is 0, so nothing is added.
                val finalReactions =
                    if (hasRecreateForbiddenReaction || recreateForbiddenReaction == 0) {
                        reactions.toTypedArray()
                    } else {
                        reactions.toTypedArray() + ReactionInfo().apply {
                            type = recreateForbiddenReaction
                            count = 1
                        }
                    }
                val messageReactions = MessageReactions.create(*finalReactions)
                // If reactionInfos is null when clicked, this whole update is null and the
                // ReactionAction carries no prediction.
                ReactionsUpdate(this@ReactionsChooserBrick.messageTimestamp, messageReactions)
            }
            val finalAction = ReactionAction(refToReact, reaction, operation, action)
            val actions = timelineActions.actions
            val chatRequest = timelineActions.chatRequest
            actions.logicHandlerLazy.get().post(SendReactionRunnable(actions, chatRequest, finalAction))
            menuHandle?.apply { close() }
        }
        // Also redraws right away if the available ids arrived before this call.
        updateReactions()
    }

    override fun onBrickAttach() {
        super.onBrickAttach()
        // The config is read once per attach, so a change while attached is not picked up here.
        val config: BackendConfig = reactionsConfigObservable.backendConfigProvider.getConfig()
        reactionsSubscription = reactionsConfigObservable.authorizedObservable.subscribe(
            reactionsConfigObservable.scope,
            ReactionsConfigObservable.Delegate(config.reactionsConfig, this)
        ) as AuthorizedComponent.Subscription
        val messageRef: LocalMessageRef? = reactionsChooserObservable.messageRef
        // Reactions are only offered for a message that has no local id left
        val subscription = if (messageRef != null && messageRef.localMessageId == null) {
            reactionsChooserObservable.authorizedObservable.subscribe(
                reactionsChooserObservable.scope,
                ReactionsChooserObservable.Delegate(messageRef, this)
            )
        } else {
            // For an ineligible or missing message, the strip is cleared and clicks are disabled
            // instead of subscribing.
            hideReactions()
            null
        }
        // Kept so onBrickDetach can close it. It stays null when no subscription was made.
        localMessageSubscription = subscription as AuthorizedComponent.Subscription?
    }
}
