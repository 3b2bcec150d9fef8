/*
 * Draws the requisites form's RequisiteTitleItem as a TextView built in code, using the large text
 * appearance with padding. It is wrapped in a ViewBinding whose root is that view, and bind sets
 * the item's text resolved against the context.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.requisites.presentation.adapter

import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.viewbinding.ViewBinding
import com.hannesdorfmann.adapterdelegates4.dsl.adapterDelegateViewBinding
import com.yandex.bank.core.utils.text.toCharSequence
import dimensions.dpi as dp
import model.RequisiteItem
import model.RequisiteTitleItem

/** The requisites form's heading. */
internal val requisiteTitleDelegate = adapterDelegateViewBinding<RequisiteTitleItem, RequisiteItem, ViewBinding>(
    { _, parent ->
        val title = TextView(parent.context).apply {
            TextViewCompat.setTextAppearance(this, android.R.style.TextAppearance_Large)
            setPadding(16.dp, 16.dp, 16.dp, 8.dp)
        }
        // A ViewBinding only has to return its root, so a lambda returning the created TextView is
        // enough.
        ViewBinding { title }
    }
) {
    // The root is always the TextView made above, so the cast holds.
    bind { (binding.root as TextView).text = item.text.toCharSequence(context) }
}
