/*
 * Looks up the consent screen's views once from the root. Views read with !! must be in the layout
 * or construction fails, while the nullable ones may be absent. hideAll clears the screen so that
 * a caller can then show just the content, the error or the progress.
 */
package com.yandex.passport.internal.ui.authsdk

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.yandex.passport.R
import com.yandex.passport.internal.network.requester.ImageLoadingClient

/** The views of the consent screen ([root]); the redesign ([isNewDesign]) adds the account name. */
internal class AuthSdkViewHolder(root: View, isNewDesign: Boolean, val imageLoadingClient: ImageLoadingClient) {
    val toolbar: Toolbar? = root.findViewById(R.id.toolbar)
    val buttonBack: View = root.findViewById(R.id.button_back)!!
    val buttonAccept: Button = root.findViewById(R.id.button_accept)!!
    val buttonDecline: View = root.findViewById(R.id.button_decline)!!
    /**
     * Looked up only for the redesign; otherwise it is null even if the layout has this view.
     */
    val textAccountName: TextView? = if (isNewDesign) root.findViewById(R.id.text_account_name) else null
    val layoutError: View = root.findViewById(R.id.layout_error)!!
    val textError: TextView = root.findViewById(R.id.text_error)!!
    val progress: View? = root.findViewById(R.id.progress)
    val progressDialog: Dialog? = null
    val layoutContent: View = root.findViewById(R.id.layout_content)!!
    val imageAppIcon: View = root.findViewById(R.id.image_app_icon)!!
    val imageAvatar: View? = root.findViewById(R.id.image_avatar)
    val textMessage: TextView = root.findViewById(R.id.text_message)!!
    val scopesAdapter = ScopesAdapter(root.findViewById(R.id.list_scopes)!!)

    /**
     * Hides each part the screen can show; the toolbar, the buttons and the account name are left
     * as they are.
     */
    fun hideAll() {
        layoutContent.visibility = View.GONE
        layoutError.visibility = View.GONE
        progress?.visibility = View.GONE
        progressDialog?.dismiss()
    }

    /** Lists the scopes the app asks for, one line each. */
    class ScopesAdapter(private val list: ViewGroup) {
        fun setItems(scopes: List<String>) {
            // Cleared first, so a repeated call replaces the list instead of adding to it; an
            // empty list leaves it empty.
            list.removeAllViews()
            scopes.forEach { scope -> list.addView(TextView(list.context).apply { text = scope }) }
        }
    }
}
