/*
 * Builds a TextView from a Context and an optional default style, as a stateless function object
 * of type (Context, Int, Int) -> TextView. The class to build is fixed to TextView and matched by
 * an if-else chain of class equality checks. One chain handles the unstyled case and the other
 * forwards the style arguments. Each check compares exact Class objects, so a subclass never
 * matches its parent's arm and the order of the checks does not change the outcome. The chosen
 * view is cast to TextView, held in v and returned.
 */
package com.yandex.messaging.ui.settings

import android.content.Context
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.MultiAutoCompleteTextView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Space
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotView


import viewdsl.CustomViewFactory
import switchview.SwitchView

/** Creates a [TextView]; the styled constructors are used only when a style is given. */
object TextViewFactory : (Context, Int, Int) -> TextView {
    /**
     * Zero in both defStyleAttr and defStyleRes means no default style. The framework and
     * AppCompat constructors get a null attribute set or none at all, so no XML attributes are
     * applied.
     */
    override fun invoke(
        context: Context, defStyleAttr: Int,
        defStyleRes: Int
    ): TextView {
        // With the class fixed to TextView, the unstyled chain stops at its first check and
        // returns AppCompatTextView(context). The styled chain also stops at its first check and
        // returns TextView(context, null, defStyleAttr, defStyleRes).
        val viewClass: Class<*> = TextView::class.java
        // For example, (context, 0, 0) takes the unstyled chain, while (context,
        // android.R.attr.textViewStyle, 0) takes the styled chain, because only both values being
        // zero counts as unstyled.
        val v: TextView = if (defStyleAttr == 0 && defStyleRes == 0) {
            (if (viewClass == TextView::class.java || viewClass == AppCompatTextView::class.java) {
                // TextView and AppCompatTextView share this arm, so the unstyled path yields the
                // AppCompat subclass, which still passes the TextView cast.
                AppCompatTextView(context)
            } else if (viewClass == Button::class.java) {
                Button(context)
            } else if (viewClass == ImageView::class.java || viewClass == AppCompatImageView::class.java) {
                AppCompatImageView(context, null)
            } else if (viewClass == EditText::class.java || viewClass == AppCompatEditText::class.java) {
                AppCompatEditText(context, null)
            } else if (viewClass == Spinner::class.java) {
                Spinner(context)
            } else if (viewClass == ImageButton::class.java || viewClass == AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null)
            } else if (viewClass == CheckBox::class.java || viewClass == AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null)
            } else if (viewClass == RadioButton::class.java || viewClass == AppCompatRadioButton::class.java) {
                // In the unstyled chain, each framework class that has an AppCompat counterpart is
                // folded into that counterpart, as here for RadioButton and AppCompatRadioButton.
                AppCompatRadioButton(context)
            } else if (viewClass == RadioGroup::class.java) {
                RadioGroup(context)
            } else if (viewClass == CheckedTextView::class.java) {
                CheckedTextView(context)
            } else if (viewClass == AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context)
            } else if (viewClass == MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context)
            } else if (viewClass == RatingBar::class.java || viewClass == AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context)
            } else if (viewClass == SeekBar::class.java || viewClass == AppCompatSeekBar::class.java) {
                AppCompatSeekBar(context, null)
            } else if (viewClass == ProgressBar::class.java) {
                ProgressBar(context)
            } else if (viewClass == Space::class.java) {
                Space(context)
            } else if (viewClass == BrickSlotView::class.java) {
                BrickSlotView(context)
            } else if (viewClass == RecyclerView::class.java) {
                RecyclerView(context, null)
            } else if (viewClass == View::class.java) {
                View(context)
            } else if (viewClass == Toolbar::class.java) {
                Toolbar(context, null)
            } else if (viewClass == FloatingActionButton::class.java) {
                FloatingActionButton(context, null)
            } else if (viewClass == SwitchCompat::class.java) {
                // SwitchCompat maps to SwitchView, which is given the attribute from
                // com.yandex.passport.R as its style attribute although no style was requested.
                SwitchView(context, com.yandex.passport.R.attr.switchStyle)
            } else {
                // Any class not listed goes to CustomViewFactory.createView with only the class
                // and the Context.
                CustomViewFactory.createView(
                    TextView::class.java, context
                )
            }) as TextView
        } else {
            (if (viewClass == TextView::class.java) {
                // This first styled check is the one taken. It builds a framework TextView rather
                // than AppCompatTextView, so a styled call and an unstyled call return different
                // classes.
                TextView(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatTextView::class.java) {
                // AppCompat constructors take only context, attrs and defStyleAttr, so every
                // AppCompat arm in this chain drops defStyleRes. The framework arms pass
                // defStyleRes as the fourth argument.
                AppCompatTextView(context, null, defStyleAttr)
            } else if (viewClass == Button::class.java) {
                Button(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == ImageView::class.java) {
                ImageView(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatImageView::class.java) {
                AppCompatImageView(context, null, defStyleAttr)
            } else if (viewClass == EditText::class.java) {
                EditText(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatEditText::class.java) {
                AppCompatEditText(context, null, defStyleAttr)
            } else if (viewClass == Spinner::class.java) {
                Spinner(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == ImageButton::class.java) {
                ImageButton(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null, defStyleAttr)
            } else if (viewClass == CheckBox::class.java) {
                CheckBox(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null, defStyleAttr)
            } else if (viewClass == RadioButton::class.java) {
                RadioButton(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatRadioButton::class.java) {
                AppCompatRadioButton(context, null, defStyleAttr)
            } else if (viewClass == CheckedTextView::class.java) {
                CheckedTextView(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == RatingBar::class.java) {
                RatingBar(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context, null, defStyleAttr)
            } else if (viewClass == SeekBar::class.java) {
                SeekBar(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == AppCompatSeekBar::class.java) {
                AppCompatSeekBar(context, null, defStyleAttr)
            } else if (viewClass == ProgressBar::class.java) {
                ProgressBar(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == Space::class.java) {
                Space(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == BrickSlotView::class.java) {
                // BrickSlotView takes the style values directly after the Context, with no
                // attribute set argument.
                BrickSlotView(context, defStyleAttr, defStyleRes)
            } else if (viewClass == RecyclerView::class.java) {
                RecyclerView(context, null, defStyleAttr)
            } else if (viewClass == Toolbar::class.java) {
                Toolbar(
                    context, null, defStyleAttr
                )
            } else if (viewClass == View::class.java) {
                View(context, null, defStyleAttr, defStyleRes)
            } else if (viewClass == FloatingActionButton::class.java) {
                FloatingActionButton(
                    context, null, defStyleAttr
                )
            } else if (viewClass == SwitchCompat::class.java) {
                // SwitchView gets only defStyleAttr here; defStyleRes is not forwarded.
                SwitchView(
                    context, defStyleAttr
                )
            } else {
                // Unlisted classes fall back to CustomViewFactory.createView with both style
                // values, mirroring the unstyled fallback that passes only the Context.
                CustomViewFactory.createView(
                    TextView::class.java, context, defStyleAttr, defStyleRes
                )
            }) as TextView
        }
        // Both branches have already cast their result to TextView, so a view of any other type
        // would throw ClassCastException at that cast before reaching this return.
        return v
    }
}
