/*
 * Builds the logout bottom sheet as a vertical LinearLayout of icon-and-label option rows, a
 * divider, a section image and a cancel button. The init block creates every label and wraps three
 * of them into rows through logoutSelectButton. It stores the rows, the separator and the cancel
 * label in public properties so a caller can attach click handlers and toggle visibility.
 * createView then only places those prebuilt views and gives each its layout params, so it relies
 * on init having assigned them. TextStyle gives each label the same size, color, font and vertical
 * centering.
 */
package com.yandex.passport.internal.ui.challenge.logout.bottomsheet

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvivex.darkside.dsl.views.LayoutUi
import com.yandex.passport.R
import metrics.Dimens
import viewdsl.ViewBuilderOwner
import viewdsl.ViewScope
import viewdsl.createView
import viewprops.ViewProperties

internal class LogoutBottomsheetUi(activity: Activity) : LayoutUi<LinearLayout>(activity) {
    val thisAppOption: LinearLayout
    val deviceOption: LinearLayout
    val deleteOption: LinearLayout
    val separator: View
    val cancelButton: TextView
    val yandexAppsText: TextView
    /**
     * Declared above init because property initializers and init blocks run in source order;
     * placed below init, it would not yet be assigned when init calls apply.
     */
    val textStyle = TextStyle<View>()

    init {
        val thisAppText = createView<TextView>(ctx, 0, 0)
        (this as? ViewBuilderOwner)?.addToParent(thisAppText)
        thisAppText.setText(R.string.passport_logout_this_app)
        textStyle.apply(thisAppText)
        // The cast holds because logoutSelectButton always builds a LinearLayout.
        thisAppOption = logoutSelectButton(R.drawable.passport_logout_app, thisAppText)

        val yandexAppsView = createView<TextView>(ctx, 0, 0)
        (this as? ViewBuilderOwner)?.addToParent(yandexAppsView)
        yandexAppsView.setText(R.string.passport_logout_yandex_apps)
        textStyle.apply(yandexAppsView)
        // Unlike the other two option labels, this one is also kept as a property, so its text can
        // be changed after construction.
        yandexAppsText = yandexAppsView
        deviceOption = logoutSelectButton(
            R.drawable.passport_logout_device,
            yandexAppsText,
        )

        val deleteText = createView<TextView>(ctx, 0, 0)
        (this as? ViewBuilderOwner)?.addToParent(deleteText)
        deleteText.setText(R.string.passport_complete_deletion_button)
        textStyle.apply(deleteText)
        deleteOption = logoutSelectButton(R.drawable.passport_delete_account, deleteText)

        // Only the color is set here; createView gives the separator its 1dp height, its margins
        // and its GONE visibility.
        val separatorView = createView<View>(ctx, 0, 0)
        (this as? ViewBuilderOwner)?.addToParent(separatorView)
        ViewProperties.setBackgroundColorResource(separatorView, R.color.passport_logout_separator)
        separator = separatorView

        val cancelText = createView<TextView>(ctx, 0, 0)
        (this as? ViewBuilderOwner)?.addToParent(cancelText)
        cancelText.setText(R.string.passport_reg_cancel)
        textStyle.apply(cancelText)
        // Runs after textStyle.apply so the bold font replaces the regular one that TextStyle
        // sets.
        ViewProperties.setFontResource(cancelText, R.font.ya_bold)
        cancelText.setBackgroundResource(R.drawable.passport_logout_button_rect)
        // Likewise overrides the CENTER_VERTICAL gravity from TextStyle, centering the label both
        // ways inside the 48dp button.
        cancelText.gravity = Gravity.CENTER
        cancelButton = cancelText
    }

    override fun ViewScope.createView(): LinearLayout {
        val verticalLayout = LinearLayout(ctx)
        (this as? ViewBuilderOwner)?.addToParent(verticalLayout)
        verticalLayout.orientation = LinearLayout.VERTICAL
        verticalLayout.setPadding(
            verticalLayout.paddingLeft,
            Dimens.dp(12),
            verticalLayout.paddingRight,
            verticalLayout.paddingBottom
        )

        // addView without params gives the row default LinearLayout params, which are then
        // replaced so the row spans the full width.
        verticalLayout.addView(thisAppOption); thisAppOption.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Unlike separator, this divider is local and always visible, sitting between the first
        // two rows.
        val divider = createView<View>(verticalLayout.context, 0, 0)
        verticalLayout.addView(divider)
        ViewProperties.setBackgroundColorResource(divider, R.color.passport_logout_separator)
        val dividerParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) as LinearLayout.LayoutParams
        dividerParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dividerParams.height = Dimens.dp(1)
        dividerParams.topMargin = Dimens.dp(4)
        dividerParams.bottomMargin = Dimens.dp(4)
        dividerParams.marginStart = Dimens.dp(84)
        dividerParams.marginEnd = Dimens.dp(24)
        divider.layoutParams = dividerParams

        verticalLayout.addView(deviceOption); deviceOption.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        verticalLayout.addView(separator); separator.apply {
            val separatorParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ) as LinearLayout.LayoutParams
            separatorParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            separatorParams.height = Dimens.dp(1)
            // setMargins keeps left and right at zero and sets 4dp top and bottom; the start and
            // end margins set next take precedence over left and right once layout direction is
            // resolved.
            separatorParams.setMargins(separatorParams.leftMargin, Dimens.dp(4), separatorParams.rightMargin, Dimens.dp(4))
            separatorParams.marginStart = Dimens.dp(84)
            separatorParams.marginEnd = Dimens.dp(24)
            layoutParams = separatorParams
            // The separator and the delete row both start GONE, so the sheet shows two options
            // until a caller makes them visible.
            visibility = View.GONE
        }
        verticalLayout.addView(deleteOption); deleteOption.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            visibility = View.GONE
        }

        val sectionSeparator = createView<ImageView>(verticalLayout.context, 0, 0)
        verticalLayout.addView(sectionSeparator)
        sectionSeparator.setImageResource(R.drawable.passport_logout_section_separator)
        sectionSeparator.scaleType = ImageView.ScaleType.CENTER_CROP
        val sectionSeparatorParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) as LinearLayout.LayoutParams
        sectionSeparatorParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        sectionSeparatorParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // The negative top margin pulls the image 12dp up into the space above it.
        sectionSeparatorParams.topMargin = -Dimens.dp(12)
        sectionSeparator.layoutParams = sectionSeparatorParams

        verticalLayout.addView(cancelButton); cancelButton.apply {
            val cancelParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ) as LinearLayout.LayoutParams
            cancelParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            // A fixed 48dp height with 24dp side and bottom margins keeps the button inset from
            // the sheet edges.
            cancelParams.height = Dimens.dp(48)
            cancelParams.rightMargin = Dimens.dp(24)
            cancelParams.leftMargin = Dimens.dp(24)
            cancelParams.bottomMargin = Dimens.dp(24)
            layoutParams = cancelParams
        }
        return verticalLayout
    }

    /**
     * Wraps an icon and the given label into one row and returns it; the caller adds the returned
     * row to a parent, as createView does.
     */
    fun logoutSelectButton(iconRes: Int, view: View): LinearLayout {
        val horizontalLayout = LinearLayout(ctx)
        (this as? ViewBuilderOwner)?.addToParent(horizontalLayout)
        horizontalLayout.orientation = LinearLayout.HORIZONTAL
        val horizontalPadding = Dimens.dp(24)
        horizontalLayout.setPadding(
            horizontalPadding,
            horizontalLayout.paddingTop,
            horizontalPadding,
            horizontalLayout.paddingBottom
        )
        val verticalPadding = Dimens.dp(12)
        // This second call reads back the 24dp left and right just set, so the row ends with 24dp
        // horizontal and 12dp vertical padding.
        horizontalLayout.setPadding(
            horizontalLayout.paddingLeft,
            verticalPadding,
            horizontalLayout.paddingRight,
            verticalPadding
        )
        horizontalLayout.setBackgroundResource(R.drawable.passport_logout_ripple)
        // Clears the ViewGroup will-not-draw flag so the layout's own drawing pass runs.
        horizontalLayout.setWillNotDraw(false)

        // Zero theme and style make CreateViewReference return an AppCompatImageView, which is
        // shown as a fixed 44dp square.
        val icon = CreateViewReference.invoke(horizontalLayout.context, 0, 0)
        horizontalLayout.addView(icon)
        icon.setImageResource(iconRes)
        val iconParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ) as LinearLayout.LayoutParams
        iconParams.height = Dimens.dp(44)
        iconParams.width = Dimens.dp(44)
        icon.layoutParams = iconParams

        horizontalLayout.addView(view); view.apply {
            // A MATCH_PARENT width takes the space left after the icon, and matching the row
            // height lets the CENTER_VERTICAL gravity from TextStyle center the text against the
            // 44dp icon.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return horizontalLayout
    }


    /**
     * The type parameter accepts any View, but apply casts to TextView, so passing any other view
     * throws ClassCastException.
     */
    class TextStyle<V : View> {
        fun apply(view: V) {
            view as TextView
            view.textSize = 16f
            ViewProperties.setTextColorResource(view, R.color.passport_logout_primary)
            ViewProperties.setFontResource(view, R.font.ya_regular)
            ViewProperties.setLetterSpacing(view, Dimens.dpFloat(1))
            view.gravity = Gravity.CENTER_VERTICAL
        }
    }
}
