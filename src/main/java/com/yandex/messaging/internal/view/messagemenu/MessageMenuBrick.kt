/*
 * Lays out one message's menu as a vertical list and fills it from a MessageMenu.Source. On attach
 * the brick subscribes to the source as its ViewContract. The source then shows or hides each
 * action row by setting or clearing its action, and it sets the text and the link preview. On
 * detach the subscription is closed. A tap on a row first closes the host, then runs the row's
 * action.
 */
package com.yandex.messaging.internal.view.messagemenu

import android.app.Activity
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.yandex.bricks.Brick
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.internal.SpannableMessageObservable
import com.yandex.messaging.internal.entities.GetUrlPreviewResponse
import com.yandex.messaging.internal.view.messagemenu.reactionschooser.ReactionsChooserBrick
import disposable.Disposable
import ru.yandex.mobile.gasstations.R

/**
 * The message menu's content: the reactions to choose from, the message's text, its link's preview, and a row for each action
 * its source sets, which closes the menu and acts.
 */
internal class MessageMenuBrick(
    activity: Activity,
    private val source: MessageMenu.Source,
    private val reactionsChooser: ReactionsChooserBrick? = null,
) : Brick(), MessageMenu.ViewContract {

    /** What shows the menu. */
    interface Host {
        /**
         * Called before a row's action runs.
         */
        fun close()
    }

    /**
     * Read when a row is tapped and once on attach for the reactions chooser, so it must be set
     * before the brick attaches.
     */
    @JvmField
    var host: Host? = null

    /**
     * 16 dp in pixels, truncated; at density 1.5 this gives 24.
     */
    private val padding = (16 * activity.resources.displayMetrics.density).toInt()
    private val root = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(0xFFFFFFFF.toInt())
    }
    init {
        // Added before the text views so the reactions sit at the top. Property initializers and
        // init blocks run in the order written, which also fixes the order of the text, the
        // preview and the rows below.
        reactionsChooser?.attachTo(BrickSlotView(activity).also(root::addView))
    }
    private val text = textView(activity).apply { id = R.id.message_menu_text }
    private val preview = textView(activity).apply {
        id = R.id.message_menu_url_preview
        visibility = View.GONE
    }
    /**
     * Action rows, keyed by the string resource of their default label, which is the same key that
     * set() receives.
     */
    private val rows = HashMap<Int, TextView>()
    private var subscription: Disposable? = null

    init {
        // Creates one row per ROWS entry, in that order, each hidden until the source gives it an
        // action.
        ROWS.forEach { rows[it] = textView(activity).apply { setText(it); visibility = View.GONE } }
    }

    /**
     * Adds each new view to root, so padding and root must stay declared above the first textView
     * call.
     */
    private fun textView(activity: Activity) = TextView(activity).apply {
        setPadding(padding, padding, padding, padding)
        root.addView(this)
    }

    override fun getView(): View = root

    override fun onBrickAttach() {
        reactionsChooser?.menuHandle = host
        // From here on, the source may call the setters.
        subscription = source.subscribe(this)
    }

    override fun onBrickDetach() {
        subscription?.close()
        // Cleared so that a later attach starts a fresh subscription.
        subscription = null
    }

    private fun set(@StringRes row: Int, action: (() -> Unit)?) {
        // getValue throws for a key missing from ROWS, so each setter's key must be listed there.
        val view = rows.getValue(row)
        view.visibility = if (action == null) View.GONE else View.VISIBLE
        // A null action clears the listener; otherwise a tap closes the host, if there is one, and
        // then runs the action.
        view.setOnClickListener(action?.let { { _: View -> host?.close(); it() } })
    }

    override fun setDownloadAction(action: (() -> Unit)?) = set(R.string.messenger_menu_download, action)
    override fun setHideAction(action: (() -> Unit)?) = set(R.string.messenger_menu_hide, action)
    override fun setCopyAction(action: (() -> Unit)?) = set(R.string.messenger_menu_copy, action)
    override fun setShareAction(action: (() -> Unit)?) = set(R.string.share_message, action)
    override fun setSelectAction(action: (() -> Unit)?) = set(R.string.messenger_menu_select, action)
    override fun setRevoteAction(action: (() -> Unit)?) = set(R.string.messenger_menu_revote, action)
    override fun setReportAction(action: (() -> Unit)?) = set(R.string.messenger_menu_report, action)
    override fun setBlockAuthorAction(action: (() -> Unit)?) = set(R.string.messenger_menu_block, action)
    override fun setDeleteAction(action: (() -> Unit)?) = set(R.string.messenger_menu_delete, action)
    override fun setReplyInThreadAction(action: (() -> Unit)?) = set(R.string.messenger_menu_thread_reply, action)
    override fun setPinAction(action: (() -> Unit)?) = set(R.string.messenger_menu_pin, action)
    override fun setCopyLinkAction(action: (() -> Unit)?) = set(R.string.messenger_menu_copy_link, action)
    override fun setReplyAction(action: (() -> Unit)?) = set(R.string.messenger_menu_reply, action)
    override fun setRetryAction(action: (() -> Unit)?) = set(R.string.messenger_menu_retry, action)
    override fun setForwardAction(action: (() -> Unit)?) = set(R.string.messenger_menu_forward, action)
    override fun setShowThreadAction(action: (() -> Unit)?) = set(R.string.messenger_menu_thread_show, action)
    override fun setEditAction(action: (() -> Unit)?) = set(R.string.messenger_menu_edit, action)
    override fun setCancelAction(action: (() -> Unit)?) = set(R.string.messenger_menu_cancel, action)

    override fun setStarAction(action: (() -> Unit)?, isStarred: Boolean) {
        set(R.string.messenger_menu_star, action)
        // The row keeps its star key; only the label changes, reading unstar while the message is
        // starred.
        rows.getValue(R.string.messenger_menu_star).setText(if (isStarred) R.string.messenger_menu_unstar else R.string.messenger_menu_star)
    }

    override fun setUrlPreview(preview: GetUrlPreviewResponse) {
        // Title and description, each only when present, one per line. When both are null the
        // string is empty, which hides the preview.
        val shown = listOfNotNull(preview.title, preview.description).joinToString("\n")
        this.preview.text = shown
        this.preview.visibility = if (shown.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun textObserver(text: SpannableStringBuilder) = object : SpannableMessageObservable.TextObserver {
        override val text: Editable = text

        override fun onSpansUpdated(editable: Editable) {
            // Qualified because the observer's own text property shadows the brick's view.
            this@MessageMenuBrick.text.text = editable
        }
    }

    private companion object {
        /**
         * The order in which action rows appear below the preview.
         */
        val ROWS = listOf(
            R.string.messenger_menu_reply, R.string.messenger_menu_copy, R.string.messenger_menu_copy_link,
            R.string.messenger_menu_forward, R.string.share_message, R.string.messenger_menu_select, R.string.messenger_menu_edit,
            R.string.messenger_menu_pin, R.string.messenger_menu_star, R.string.messenger_menu_thread_show,
            R.string.messenger_menu_thread_reply, R.string.messenger_menu_download, R.string.messenger_menu_hide,
            R.string.messenger_menu_retry, R.string.messenger_menu_cancel, R.string.messenger_menu_revote,
            R.string.messenger_menu_report, R.string.messenger_menu_block, R.string.messenger_menu_delete,
        )
    }
}
