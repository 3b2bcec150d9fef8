/*
 * Renders one message's links as a row in a media browser list. On bind it rebuilds one clickable
 * chip per URL, colours the author name by whether the message is the user's own, and shows or
 * hides the preview title and description. It also loads the preview image through a favicon
 * transformation. A long press on the row or a chip, or a tap on the menu button, opens a dialog
 * with forward and copy actions built from the currently bound item. The bound item and the
 * pending image request are the holder's only mutable state; both are reset on recycle and
 * replaced on each bind.
 */
package com.yandex.messaging.ui.chatinfo.mediabrowser.links

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat

import logging.ErrorLogger as Assert

import clipboard.ClipboardController

import com.yandex.bricks.BrickViewHolder
import com.yandex.dsl.views.ViewBindings
import com.yandex.images.ImageManager
import com.yandex.messaging.SendAction
import com.yandex.messaging.internal.images.FaviconTransformation
import com.yandex.messaging.metrica.MetricaEvent
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog
import com.yandex.messaging.ui.chatinfo.mediabrowser.FilesMenuDialog.MenuItem
import com.yandex.messaging.ui.sharing.SharingData

import com.yandex.images.ImageCreator as ImageRequest

import viewutils.inflate

import menu.MenuModel
import menu.MenuModel.MenuAction
import menu.MenuModel.MenuTitle

import com.yandex.messaging.ui.chatinfo.mediabrowser.Navigator

import ru.yandex.mobile.gasstations.R

import themes.resolveColorAttr

import views.hide
import views.show

internal class LinksBrowserViewHolder(
    parent: ViewGroup,
    private val imageManager: ImageManager,
    private val clipboardController: ClipboardController,
    private val dialogMenu: dagger.Lazy<MenuModel>,
    private val messageDialogMenu: dagger.Lazy<FilesMenuDialog>,
    private val navigator: Navigator
) : BrickViewHolder<Any, Any>(parent.inflate(R.layout.msg_vh_links_browser_item)) {

    /**
     * Theme colours are resolved once per holder. The secondary colour is used for other people's
     * names and the accent colour for the user's own.
     */
    private val textSecondaryColor = itemView.context.resolveColorAttr(R.attr.messagingCommonTextSecondaryColor)

    private val accentColor = itemView.context.resolveColorAttr(R.attr.messagingCommonAccentColor)
    private val faviconSize = itemView.context.resources.getDimensionPixelSize(R.dimen.messaging_link_browser_favicon_size)
    private val linkIcon: ImageView = itemView.findViewById(R.id.link_icon)
    private val menuButton: View = itemView.findViewById(R.id.link_item_menu)
    private val titleView: TextView = itemView.findViewById(R.id.link_title)
    private val contentView: TextView = itemView.findViewById(R.id.link_content)
    private val linkList: LinearLayoutCompat = itemView.findViewById(R.id.link_list)
    private val authorNameView: TextView = itemView.findViewById(R.id.message_author)

    /**
     * Set in onBind and cleared in onRecycled. showMenu reads it at click time and does nothing
     * while it is null.
     */
    private var item: LinksItem? = null

    /**
     * Kept so the load can be cancelled when the holder is rebound or recycled. This stops a late
     * image from landing in a view that now shows another item.
     */
    private var imageRequest: ImageRequest? = null

    /**
     * Registered once for the holder's lifetime. It works for every later binding because showMenu
     * reads the current item rather than capturing one.
     */
    init {
        itemView.setOnLongClickListener {
            showMenu()
            true
        }
    }

    override fun onRecycled() {
        super.onRecycled()
        item = null
        ViewBindings.unbind(itemView)
        ViewBindings.unbind(menuButton)
        // Cancelling here stops a request started for the old item from completing into the
        // recycled view.
        imageRequest?.cancel()
        imageRequest = null
    }

    override fun onBind() {
        super.onBind()

        val item = model<LinksItem>().also {
            this.item = it
        }
        // An empty URL list is reported, and the bind then stops before any view is updated.
        Assert.assertTrue(null, item.urls.isNotEmpty())
        if (item.urls.isEmpty()) {
            return
        }

        // show links
        val urls = item.urls
        // Holders are reused, so chips from the previous item must be removed or they would
        // accumulate.
        linkList.removeAllViews()
        for (url in urls) {
            val linkView = TextView(itemView.context, null, 0, R.style.Messaging_MediaBrowser_LinksBrowser_Item_Url)
            linkView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            linkView.backgroundTintList = ContextCompat.getColorStateList(linkView.context, R.color.msg_bg_links_browser_link)
            linkView.text = url
            // openAction only builds the lambda, so the trailing call is what actually opens the
            // link.
            linkView.setOnClickListener { openAction(url)() }
            linkView.setOnLongClickListener {
                showMenu()
                true
            }
            linkList.addView(linkView)
        }

        // With exactly one URL, a tap anywhere on the row opens it. With two or more, only the
        // individual chips open links.
        if (urls.size == 1) {
            itemView.setOnClickListener { navigator.openLink(urls.first()) }
        }

        val title = item.authorName
        val isMyMessage = item.isOwnMessage
        authorNameView.setTextColor(if (isMyMessage) accentColor else textSecondaryColor)
        authorNameView.text = title

        val preview = item.preview
        val previewTitle = preview.title
        if (previewTitle != null) {
            titleView.show(false)
            titleView.text = previewTitle
        } else {
            titleView.hide(false)
        }

        val previewText = preview.description
        if (previewText != null) {
            contentView.show(false)
            contentView.text = previewText
        } else {
            contentView.hide(false)
        }

        val imageUrl = preview.imageUrl
        val width = preview.imageWidth
        val height = preview.imageHeight
        // Any previous load is cancelled before choosing between the placeholder and a new
        // request.
        imageRequest?.cancel()
        imageRequest = null

        if (imageUrl == null) {
            linkIcon.setImageResource(R.drawable.msg_ic_favicon_placeholder)
        } else {
            // Clears the previous item's icon so it is not visible while the new image loads.
            linkIcon.setImageDrawable(null)
            val request = imageManager.load(imageUrl)
                .transform(FaviconTransformation(faviconSize))
                .placeholder(R.drawable.msg_ic_favicon_placeholder)
            // Size hints are applied only when the preview provides them, converted with toInt.
            width?.let {
                request.width(it.toInt())
            }
            height?.let {
                request.height(it.toInt())
            }
            request.into(linkIcon)
            this.imageRequest = request
        }

        menuButton.setOnClickListener {
            showMenu()
        }
    }

    private fun showMenu() {
        Assert.assertNotNull(null, item)
        val item = item ?: return
        val preview = item.preview
        // The copy action uses this as the clipboard label, falling back to the preview URL when
        // there is no title.
        val linkTitle = preview.title ?: preview.url
        // The dialog title lists every URL, one per line. The entries appear in order: header,
        // forward, copy, divider.
        messageDialogMenu.get().show(title = item.urls.joinToString(separator = "\n"), item, listOf(
            MenuItem.Header,
            MenuItem.MenuActionItem { forwardAction(item.urls) },
            MenuItem.MenuActionItem { copyAction(linkTitle, item.urls) },
            MenuItem.Divider
        ), MenuTitle.Short)
    }

    private fun forwardAction(urls: List<String>): MenuAction = MenuAction(
        iconRes = R.drawable.msg_ic_arrow_to_forward,
        titleRes = if (urls.size == 1) R.string.messenger_forward_link else R.string.messenger_forward_links
    ) {
        // Shares every URL of the item at once, tagged with the links-browser event and the
        // current chat's id.
        navigator.router.openSharing(
            SharingData(MetricaEvent.LinksBrowser, SendAction.SHARE, urls, chatId = navigator.chat.chatId())
        )
    }

    fun copyAction(title: String, urls: List<String>) = MenuAction(
        iconRes = R.drawable.msg_ic_copy,
        titleRes = R.string.menu_copy
    ) {
        // All URLs are joined with newlines, so ["a", "b"] copies "a\nb" under the given title.
        // The toast text likewise switches between singular and plural on the count.
        clipboardController.copy(title, urls.joinToString("\n"))
        Toast.makeText(
            itemView.context,
            if (urls.size == 1) R.string.messenger_link_is_copied else R.string.messenger_links_are_copied,
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun openAction(url: String): () -> Unit = {
        navigator.openLink(url)
    }

    /**
     * Keys are compared as Long values, so an Int 5 and a Long 5 count as the same key. A key that
     * is not a Number throws ClassCastException.
     */
    override fun isSameKey(item1: Any, item2: Any): Boolean {
        return (item1 as Number).toLong() == (item2 as Number).toLong()
    }
}
