/*
 * Builds one View from a context and two style values by walking a fixed list of widget classes
 * and constructing the first one whose class equals BrickSlotView. BrickSlotView's own entry in
 * that list supplies the result, so the caller gets a BrickSlotView built with or without the
 * style values. A zero check on the two style values picks which of two parallel chains runs.
 * MessengerToolbarUi calls this with 0 and 0 and casts the result to BrickSlotView, so that cast
 * relies on this object keeping BrickSlotView as the built class.
 */
package com.yandex.messaging.ui.toolbar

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

// Creates the back button slot view, using the style arguments only when one of them is set.
object BrickSlotFactory : Function3<Context, Int, Int, View> {
    /**
     * Implementing Function3 lets the object be called like a function, as in
     * BrickSlotFactory(context, 0, 0). The two Ints follow the Android view constructor pair of
     * default style attribute and default style resource, and 0 means none for either. The
     * declared return type is View, so a caller that needs the concrete slot view has to cast.
     */
    override fun invoke(context: Context, styleAttr: Int, styleRes: Int): View {
        // The styled chain runs when at least one value is non-zero, for example (someAttr, 0) or
        // (0, someStyle); only (0, 0) reaches the plain constructors. Framework widgets receive
        // both values through their four-argument constructors. The AppCompat, RecyclerView,
        // Toolbar and FloatingActionButton entries pass only styleAttr, so a call like (0,
        // someStyle) reaches those classes with no style at all.
        return if (styleAttr != 0 || styleRes != 0) {
            // Entries are tested from top to bottom and the first equal class wins. With styles
            // set, the BrickSlotView entry calls BrickSlotView(context, styleAttr, styleRes),
            // without the null attribute-set argument that the framework widgets take. The
            // SwitchCompat entry builds a SwitchView from styleAttr alone. A class not in the list
            // goes to CustomViewFactory.createView with both style values.
            if (BrickSlotView::class.java == TextView::class.java) TextView(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatTextView::class.java) AppCompatTextView(context, null, styleAttr)
            else if (BrickSlotView::class.java == Button::class.java) Button(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == ImageView::class.java) ImageView(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatImageView::class.java) AppCompatImageView(context, null, styleAttr)
            else if (BrickSlotView::class.java == EditText::class.java) EditText(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatEditText::class.java) AppCompatEditText(context, null, styleAttr)
            else if (BrickSlotView::class.java == Spinner::class.java) Spinner(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == ImageButton::class.java) ImageButton(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatImageButton::class.java) AppCompatImageButton(context, null, styleAttr)
            else if (BrickSlotView::class.java == CheckBox::class.java) CheckBox(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatCheckBox::class.java) AppCompatCheckBox(context, null, styleAttr)
            else if (BrickSlotView::class.java == RadioButton::class.java) RadioButton(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatRadioButton::class.java) AppCompatRadioButton(context, null, styleAttr)
            else if (BrickSlotView::class.java == CheckedTextView::class.java) CheckedTextView(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AutoCompleteTextView::class.java) AutoCompleteTextView(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == MultiAutoCompleteTextView::class.java) MultiAutoCompleteTextView(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == RatingBar::class.java) RatingBar(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatRatingBar::class.java) AppCompatRatingBar(context, null, styleAttr)
            else if (BrickSlotView::class.java == SeekBar::class.java) SeekBar(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == AppCompatSeekBar::class.java) AppCompatSeekBar(context, null, styleAttr)
            else if (BrickSlotView::class.java == ProgressBar::class.java) ProgressBar(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == Space::class.java) Space(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == BrickSlotView::class.java) BrickSlotView(context, styleAttr, styleRes)
            else if (BrickSlotView::class.java == RecyclerView::class.java) RecyclerView(context, null, styleAttr)
            else if (BrickSlotView::class.java == Toolbar::class.java) Toolbar(context, null, styleAttr)
            else if (BrickSlotView::class.java == View::class.java) View(context, null, styleAttr, styleRes)
            else if (BrickSlotView::class.java == FloatingActionButton::class.java) FloatingActionButton(context, null, styleAttr)
            else if (BrickSlotView::class.java == SwitchCompat::class.java) SwitchView(context, styleAttr)
            else CustomViewFactory.createView(BrickSlotView::class.java, context, styleAttr, styleRes)
        } else {
            // In the unstyled chain several framework classes map to AppCompat ones: TextView
            // gives AppCompatTextView and ImageView gives AppCompatImageView, so the same class
            // can yield a different concrete type than in the styled chain. RadioGroup appears
            // only in this chain. The (0, 0) call from MessengerToolbarUi lands here, and the
            // BrickSlotView entry returns BrickSlotView(context). SwitchCompat falls back to the
            // switchStyle attribute from com.yandex.passport.R, and unlisted classes go to
            // CustomViewFactory.createView with no styles.
            if (BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == AppCompatTextView::class.java) AppCompatTextView(context)
            else if (BrickSlotView::class.java == Button::class.java) Button(context)
            else if (BrickSlotView::class.java == ImageView::class.java || BrickSlotView::class.java == AppCompatImageView::class.java) AppCompatImageView(context, null)
            else if (BrickSlotView::class.java == EditText::class.java || BrickSlotView::class.java == AppCompatEditText::class.java) AppCompatEditText(context, null)
            else if (BrickSlotView::class.java == Spinner::class.java) Spinner(context)
            else if (BrickSlotView::class.java == ImageButton::class.java || BrickSlotView::class.java == AppCompatImageButton::class.java) AppCompatImageButton(context, null)
            else if (BrickSlotView::class.java == CheckBox::class.java || BrickSlotView::class.java == AppCompatCheckBox::class.java) AppCompatCheckBox(context, null)
            else if (BrickSlotView::class.java == RadioButton::class.java || BrickSlotView::class.java == AppCompatRadioButton::class.java) AppCompatRadioButton(context)
            else if (BrickSlotView::class.java == RadioGroup::class.java) RadioGroup(context)
            else if (BrickSlotView::class.java == CheckedTextView::class.java) CheckedTextView(context)
            else if (BrickSlotView::class.java == AutoCompleteTextView::class.java) AutoCompleteTextView(context)
            else if (BrickSlotView::class.java == MultiAutoCompleteTextView::class.java) MultiAutoCompleteTextView(context)
            else if (BrickSlotView::class.java == RatingBar::class.java || BrickSlotView::class.java == AppCompatRatingBar::class.java) AppCompatRatingBar(context)
            else if (BrickSlotView::class.java == SeekBar::class.java || BrickSlotView::class.java == AppCompatSeekBar::class.java) AppCompatSeekBar(context, null)
            else if (BrickSlotView::class.java == ProgressBar::class.java) ProgressBar(context)
            else if (BrickSlotView::class.java == Space::class.java) Space(context)
            else if (BrickSlotView::class.java == BrickSlotView::class.java) BrickSlotView(context)
            else if (BrickSlotView::class.java == RecyclerView::class.java) RecyclerView(context, null)
            else if (BrickSlotView::class.java == View::class.java) View(context)
            else if (BrickSlotView::class.java == Toolbar::class.java) Toolbar(context, null)
            else if (BrickSlotView::class.java == FloatingActionButton::class.java) FloatingActionButton(context, null)
            else if (BrickSlotView::class.java == SwitchCompat::class.java) SwitchView(context, com.yandex.passport.R.attr.switchStyle)
            else CustomViewFactory.createView(BrickSlotView::class.java, context)
        }
    }
}
