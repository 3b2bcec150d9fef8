package com.yandex.messaging.internal.view.messagemenu

import android.text.SpannableStringBuilder
import chatview.ChatViewConfig
import disposable.Disposable
import com.yandex.messaging.ChatRequest
import com.yandex.messaging.internal.LocalMessageRef
import com.yandex.messaging.internal.MessageMenuActions
import com.yandex.messaging.internal.MessageMenuUseCase
import com.yandex.messaging.internal.ServerMessageRef
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.urlpreview.GetUrlPreviewUseCase
import delegates.MutableDisposable
import disposables.DisposablePair
import textformat.TextFormatter
import preview.UrlPreviewRequest
import ratelimit.GetRateLimitUseCase
import sending.Sendable
import java.util.concurrent.atomic.AtomicLong

/**
 * Builds and shows a context menu for one chat message: it gathers the message's state, then gives
 * the menu component a Source that wires each action to a reporter event followed by a
 * MenuCallback call. A null sendable here means the delete action is never offered.
 */
internal class MessageMenuController(
    private val spannableObservable: SpannableMessageObservable,
    private val rateLimitUseCase: GetRateLimitUseCase,
    private val sendable: Sendable?,
    private val messageMenuUseCase: MessageMenuUseCase,
    private val chatRequest: ChatRequest,
    private val textFormatter: TextFormatter,
    private val urlPreviewUseCase: GetUrlPreviewUseCase,
    private val messageMenuBuilder: MessageMenuComponent.Builder,
    private val messageMenuReporter: MessageMenuReporter,
    private val chatViewConfig: ChatViewConfig
) {

    /**
     * Handlers the host supplies for menu taps; each one is called right after the matching
     * MessageMenuReporter item is reported.
     */
    interface MenuCallback {
        fun onDownload()
        fun onHide()
        fun onShare()
        fun onCopy()
        fun onSelect()
        fun onPin(messageRef: ServerMessageRef)
        fun onStarred(starred: Boolean)
        fun onEdit(messageRef: ServerMessageRef)
        fun onDelete(sendable: Sendable?, messageRef: ServerMessageRef)
        fun onForward(messageRef: ServerMessageRef)
        fun onShowThread(messageRef: ServerMessageRef)
        fun onReply(messageRef: ServerMessageRef)
        fun onCancel(messageRef: LocalMessageRef)
        fun onCopyLink(link: String)
        fun onBlockAuthor(author: String)
        fun onReport(messageRef: LocalMessageRef, isChannel: Boolean)
        fun onRetry(messageRef: LocalMessageRef)
        fun onReplyInThread(messageRef: ServerMessageRef)
        fun onRevote()
    }

    /**
     * Runs in two passes: with a messageRef but no menuState it first waits for the message's
     * state and calls itself again with it, otherwise it builds the Source and shows the dialog.
     * With a null messageRef there is no state lookup, so only the actions driven by the boolean
     * flags can appear.
     */
    fun showMenu(
        menuCallback: MenuCallback,
        text: CharSequence,
        messageRef: LocalMessageRef?,
        canCopy: Boolean,
        canShare: Boolean,
        canSelect: Boolean,
        isDownloadable: Boolean,
        hasHideAction: Boolean,
        canRevote: Boolean,
        menuState: MessageMenuUseCase.MenuState? = null,
    ) {
        // The menu shows once the message's state is known, with all that the message allows at once.
        if (messageRef != null && menuState == null) {
            // The shown flag makes the menu open on the first state only; any later state from the
            // same subscription is ignored.
            var shown = false
            var subscription: Disposable? = null
            subscription = messageMenuUseCase.subscribe(MessageMenuUseCase.Args(chatRequest, messageRef)) {
                if (!shown) {
                    shown = true
                    // If the use case delivers the state during subscribe itself, subscription is
                    // still null at this point, so closing falls to the check after the call
                    // returns.
                    subscription?.close()
                    showMenu(menuCallback, text, messageRef, canCopy, canShare, canSelect, isDownloadable, hasHideAction, canRevote, it)
                }
            }
            // This covers that synchronous case. Until a state arrives nothing is shown and the
            // subscription stays open.
            if (shown) subscription?.close()
            // The recursive call does the showing, so this pass stops here.
            return
        }
        // The menu calls subscribe with its view contract, and every call sets up new text and
        // rate-limit subscriptions.
        val source: MessageMenu.Source = object : MessageMenu.Source {
            // Holds the latest rate-limit value. createMenuActions shares it, so retry is offered
            // only when it reads 0.
            private val counter = AtomicLong()

            override fun subscribe(menu: MessageMenu.ViewContract): Disposable {
                val textSubscriptions = TextSubscriptions(text.toString(), menu)
                // onCanRetry reads the counter once, when the state is dispatched, so a value that
                // arrives afterwards does not change a retry action already set.
                val rateLimitSubscription: Disposable = rateLimitUseCase.subscribe(chatRequest) { rateLimit ->
                    counter.set(rateLimit)
                }
                // Each flag either sets a lambda that reports the item and then calls the
                // callback, or clears the action with null.
                if (isDownloadable) {
                    menu.setDownloadAction { messageMenuReporter.report(MessageMenuReporter.Item.DOWNLOAD); menuCallback.onDownload() }
                } else {
                    menu.setDownloadAction(null)
                }
                if (hasHideAction) {
                    menu.setHideAction { messageMenuReporter.report(MessageMenuReporter.Item.HIDE); menuCallback.onHide() }
                } else {
                    menu.setHideAction(null)
                }
                if (canCopy) {
                    menu.setCopyAction { messageMenuReporter.report(MessageMenuReporter.Item.COPY); menuCallback.onCopy() }
                } else {
                    menu.setCopyAction(null)
                }
                if (canShare) {
                    menu.setShareAction { messageMenuReporter.report(MessageMenuReporter.Item.SHARE); menuCallback.onShare() }
                } else {
                    menu.setShareAction(null)
                }
                if (canSelect) {
                    menu.setSelectAction { messageMenuReporter.report(MessageMenuReporter.Item.SELECT); menuCallback.onSelect() }
                } else {
                    menu.setSelectAction(null)
                }
                if (canRevote) {
                    menu.setRevoteAction { messageMenuReporter.report(MessageMenuReporter.Item.REVOTE); menuCallback.onRevote() }
                } else {
                    menu.setRevoteAction(null)
                }
                // Without both a ref and a state, the message-specific actions such as reply, pin
                // or delete are never set.
                if (messageRef == null || menuState == null) {
                    return DisposablePair(textSubscriptions, rateLimitSubscription)
                }
                // Dispatching passes the state into the actions object, where each onCan call sets
                // or clears one action on the same view contract.
                menuState.dispatch(createMenuActions(menu, menuCallback, messageRef, counter))
                // Disposing the returned pair closes the text and rate-limit subscriptions together.
                return DisposablePair(textSubscriptions, rateLimitSubscription)
            }
        }
        // The component is built from the source and the ref, and its dialog is shown. The menu
        // later subscribes through the source.
        messageMenuBuilder.source(source).messageRef(messageRef).build().dialogHolder().dialog.get().show()
        // Reported on every show, whether the dialog came from the first pass or the recursive
        // one.
        messageMenuReporter.analytics.reportEvent("menu_opened", "chat_id", chatRequest.chatId())
    }

    /**
     * Adapts MessageMenuActions callbacks to the view contract. The captured local ref serves
     * report, retry and cancel, while server refs arrive with each call.
     */
    private fun createMenuActions(
        viewContract: MessageMenu.ViewContract,
        callback: MenuCallback,
        messageRef: LocalMessageRef,
        counter: AtomicLong
    ): MessageMenuActions = object : MessageMenuActions {

        // isChannel is not used to pick the action; it is handed on to onReport.
        override fun onCanBeReported(canBeReported: Boolean, isChannel: Boolean) {
            if (canBeReported) {
                viewContract.setReportAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.REPORT)
                    callback.onReport(messageRef, isChannel)
                }
            } else {
                viewContract.setReportAction(null)
            }
        }

        // A null author hides blocking; otherwise that author string goes to onBlockAuthor.
        override fun onAuthorCanBeBlocked(author: String?) {
            if (author != null) {
                viewContract.setBlockAuthorAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.BLOCK)
                    callback.onBlockAuthor(author)
                }
            } else {
                viewContract.setBlockAuthorAction(null)
            }
        }

        // Delete needs both a server ref and a non-null sendable from the constructor, and the
        // sendable is passed on to onDelete.
        override fun onCanBeDeleted(
            serverMessageRef: ServerMessageRef?,
            behaviour: MessageMenuActions.MessageActionsBehaviour
        ) {
            if (serverMessageRef != null && sendable != null) {
                viewContract.setDeleteAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.DELETE)
                    callback.onDelete(sendable, serverMessageRef)
                }
                return
            }
            viewContract.setDeleteAction(null)
        }

        // A null server ref hides the reply-in-thread action.
        override fun onCanReplyInThread(serverMessageRef: ServerMessageRef?) {
            if (serverMessageRef != null) {
                viewContract.setReplyInThreadAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.THREAD_REPLY)
                    callback.onReplyInThread(serverMessageRef)
                }
            } else {
                viewContract.setReplyInThreadAction(null)
            }
        }

        // A null server ref hides pinning.
        override fun onCanBePinned(serverMessageRef: ServerMessageRef?) {
            if (serverMessageRef != null) {
                viewContract.setPinAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.PIN)
                    callback.onPin(serverMessageRef)
                }
            } else {
                viewContract.setPinAction(null)
            }
        }

        // Copy link needs a non-null link and also isCopyLinkEnabled in the chat view config.
        override fun onLinkAvailable(link: String?) {
            if (link != null && chatViewConfig.isCopyLinkEnabled) {
                viewContract.setCopyLinkAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.COPY_LINK)
                    callback.onCopyLink(link)
                }
                return
            }
            viewContract.setCopyLinkAction(null)
        }

        // Reply and edit both depend on isWriteEnabled, so a read-only config hides them even when
        // the server ref is known.
        override fun onCanBeReplied(serverMessageRef: ServerMessageRef?) {
            if (serverMessageRef != null && chatViewConfig.isWriteEnabled) {
                viewContract.setReplyAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.REPLY)
                    callback.onReply(serverMessageRef)
                }
                return
            }
            viewContract.setReplyAction(null)
        }

        // For example, with canRetry true and a counter of 5, retry is cleared. With the counter
        // at 0, retry is set.
        override fun onCanRetry(canRetry: Boolean) {
            if (canRetry && counter.get() == 0L) {
                viewContract.setRetryAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.RETRY)
                    callback.onRetry(messageRef)
                }
            } else {
                viewContract.setRetryAction(null)
            }
        }

        // Forwarding is also gated by isForwardEnabled.
        override fun onCanBeForwarded(serverMessageRef: ServerMessageRef?) {
            if (serverMessageRef != null && chatViewConfig.isForwardEnabled) {
                viewContract.setForwardAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.FORWARD)
                    callback.onForward(serverMessageRef)
                }
                return
            }
            viewContract.setForwardAction(null)
        }

        // A null server ref hides the show-thread action.
        override fun onCanShowThread(serverMessageRef: ServerMessageRef?) {
            if (serverMessageRef != null) {
                viewContract.setShowThreadAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.THREAD_SHOW)
                    callback.onShowThread(serverMessageRef)
                }
            } else {
                viewContract.setShowThreadAction(null)
            }
        }

        override fun onCanBeEdited(serverMessageRef: ServerMessageRef?) {
            if (serverMessageRef != null && chatViewConfig.isWriteEnabled) {
                viewContract.setEditAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.EDIT)
                    callback.onEdit(serverMessageRef)
                }
                return
            }
            viewContract.setEditAction(null)
        }

        // A null isStarred hides the star action. When it is true, a tap reports STARRED_UNSET and
        // calls onStarred(false). When it is false, a tap reports STARRED_SET and calls
        // onStarred(true). The current state goes to setStarAction as its second argument.
        override fun onCanBeStarred(isStarred: Boolean?) {
            if (isStarred != null && chatViewConfig.isStarredEnabled) {
                viewContract.setStarAction({
                    if (isStarred) {
                        messageMenuReporter.report(MessageMenuReporter.Item.STARRED_UNSET)
                    } else {
                        messageMenuReporter.report(MessageMenuReporter.Item.STARRED_SET)
                    }
                    callback.onStarred(!isStarred)
                }, isStarred)
                return
            }
            // Cleared with false as the shown state.
            viewContract.setStarAction(null, false)
        }

        // Cancel works on the local ref, so it needs no server ref.
        override fun onCanBeCanceled(canBeCanceled: Boolean) {
            if (canBeCanceled) {
                viewContract.setCancelAction {
                    messageMenuReporter.report(MessageMenuReporter.Item.CANCEL)
                    callback.onCancel(messageRef)
                }
            } else {
                viewContract.setCancelAction(null)
            }
        }

        // A reset leaves every action as it was last set.
        override fun onReset() {}
    }

    /**
     * Owns the two subscriptions that depend on the message text, the URL preview and the
     * masked-text spans, and releases both in close. The fields go through the MutableDisposable
     * delegate.
     */
    private inner class TextSubscriptions constructor(text: String?, viewContract: MessageMenu.ViewContract) : Disposable {
        private var urlSubscription: Disposable? by MutableDisposable()
        private var mentionsSubscription: Disposable? by MutableDisposable()

        init {
            // Null or blank text skips both subscriptions, and the fields stay null.
            val urlTest: String? = text?.takeIf { !it.isBlank() }
            if (urlTest != null) {
                // subscribe url check
                val request = UrlPreviewRequest(urlTest, true)
                // Each preview the use case produces is pushed to the view contract.
                this.urlSubscription = urlPreviewUseCase.perform(request) { preview ->
                    viewContract.setUrlPreview(preview)
                }
                // subscribe maskedUrls
                val formattedText: SpannableStringBuilder = textFormatter.formatPlain(urlTest)
                // The view contract supplies an observer for the plain-formatted text, and
                // spannableObservable feeds it using the default span creator.
                val maskedTextObservable = viewContract.textObserver(formattedText)
                val withMaskedTextSubscription = spannableObservable.subscribe(
                    maskedTextObservable,
                    SpannableMessageObservable.defaultSpanCreator
                )
                this.mentionsSubscription = withMaskedTextSubscription
            }
        }

        /**
         * Clearing happens by assigning null to each field through the delegate. The outer
         * DisposablePair triggers this when the menu's subscription is disposed.
         */
        override fun close() {
            urlSubscription = null
            mentionsSubscription = null
        }
    }
}
