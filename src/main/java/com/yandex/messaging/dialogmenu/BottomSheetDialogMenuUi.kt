/*
 * Builds the dialog menu view: a vertical column with a title, a 1dp divider and a container for
 * menu items. The title and item container are created once in the initializer and kept as fields,
 * so callers can fill them. layout() then attaches both fields to a new root that uses the action
 * bar background color attribute.
 */
package com.yandex.messaging.dialogmenu

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.yandex.dsl.views.LayoutUi
import com.yandex.dsl.views.ViewBindings
import com.yandex.dsl.views.layouts.VerticalLayout

import contexts.ContextHelper

import com.yandex.messaging.utils.Dimens

import ru.yandex.mobile.gasstations.R

import x80.IncludeTarget
import x80.LayoutScope

class BottomSheetDialogMenuUi(
    activity: Activity
) : LayoutUi(activity) {
    val titleView: TextView
    val itemsContainer: VerticalLayout

    init {
        // The style goes to ContextHelper.wrap, not to the creator. TextViewCreator therefore
        // receives 0 and 0, takes its unstyled branch and returns an AppCompatTextView built on
        // the wrapped context.
        val title = TextViewCreator(ContextHelper.wrap(ctx, R.style.Messaging_MessagePopupText), 0, 0)
        // Created views are only included when the UI itself acts as an include target
        val target: Any = this
        if (target is IncludeTarget) {
            target.include(title)
        }
        titleView = title
        val items = VerticalLayout(ContextHelper.wrap(ctx, 0))
        if (target is IncludeTarget) {
            target.include(items)
        }
        items.orientation = LinearLayout.VERTICAL
        itemsContainer = items
    }

    override fun LayoutScope.layout(): View {
        // Inside this extension, this is the LayoutScope receiver. The cast to LayoutUi only reads
        // its ctx, and it throws ClassCastException if the scope is not a LayoutUi.
        val context = (this as LayoutUi).ctx
        val verticalLayout = VerticalLayout(ContextHelper.wrap(context, 0))
        if (this is IncludeTarget) {
            this.include(verticalLayout)
        }
        verticalLayout.orientation = LinearLayout.VERTICAL
        val rootParams = verticalLayout.createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The wrap-content params from createParams are cast to LinearLayout.LayoutParams, which
        // throws if another type comes back. The width is then widened to match parent.
        val rootLinearParams = rootParams as LinearLayout.LayoutParams
        rootLinearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        rootLinearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        verticalLayout.layoutParams = rootParams
        ViewBindings.setBackgroundColorAttr(verticalLayout, R.attr.messagingCommonActionbarColor)

        verticalLayout.add(titleView) {
            val params = verticalLayout.createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val linearParams = params as LinearLayout.LayoutParams
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = params
            // setPadding keeps the current left and right values and setHorizontalPadding then
            // replaces them. The title ends with 12dp top and bottom and 16dp left and right, and
            // text beyond three lines is cut with an end ellipsis.
            val verticalPadding = Dimens.dp(12)
            setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
            ViewBindings.setHorizontalPadding(this, Dimens.dp(16))
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }

        // LayoutViewCreator with 0 and 0 yields a plain View. It is attached with include rather
        // than add, so its full-width, 1dp-high params are set on it afterwards.
        val divider = LayoutViewCreator(ContextHelper.wrap(verticalLayout.ctx, 0), 0, 0)
        verticalLayout.include(divider)
        val dividerParams = verticalLayout.createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val dividerLinearParams = dividerParams as LinearLayout.LayoutParams
        dividerLinearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dividerLinearParams.height = Dimens.dp(1)
        divider.layoutParams = dividerParams
        ViewBindings.setBackgroundColorAttr(divider, R.attr.messagingCommonDividerColor)

        verticalLayout.add(itemsContainer) {
            val params = verticalLayout.createParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val linearParams = params as LinearLayout.LayoutParams
            linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams = params
        }
        return verticalLayout
    }
}
