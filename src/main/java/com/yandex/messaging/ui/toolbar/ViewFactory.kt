/*
 * Builds one View by walking the same fixed list of widget classes and constructing the first one
 * whose class equals View. View's own entry gives a plain android.view.View, because every class
 * listed above it is a distinct framework or library class. Whether either style value is non-zero
 * decides which of the two chains runs. MessengerToolbarUi calls this with 0 and 0 for its
 * divider, so the divider is a View(context) whose background color is set afterwards from a theme
 * attribute.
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

// Creates the divider view, using the style arguments only when one of them is set.
object ViewFactory : Function3<Context, Int, Int, View> {
    /**
     * Called as ViewFactory(context, styleAttr, styleRes) through Function3. The two Ints follow
     * the Android default style attribute and default style resource pair, and 0 means none for
     * each. The result is typed as View, which here is also the concrete class built, so callers
     * need no cast.
     */
    override fun invoke(context: Context, styleAttr: Int, styleRes: Int): View {
        // The styled chain runs when at least one value is non-zero, for example (someAttr, 0) or
        // (0, someStyle). For View that reaches View(context, null, styleAttr, styleRes), which
        // passes both values. Entries for AppCompat widgets, RecyclerView, Toolbar and
        // FloatingActionButton take only styleAttr, so for those classes a style resource given
        // alone is dropped.
        return if (styleAttr != 0 || styleRes != 0) {
            // Entries are tested from top to bottom and the first equal class wins. For View,
            // every comparison above View's own entry is false, so that entry decides the result.
            // SwitchCompat would produce a SwitchView from styleAttr alone, and classes not in the
            // list go to CustomViewFactory.createView with both style values.
            if (View::class.java == TextView::class.java) TextView(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatTextView::class.java) AppCompatTextView(context, null, styleAttr)
            else if (View::class.java == Button::class.java) Button(context, null, styleAttr, styleRes)
            else if (View::class.java == ImageView::class.java) ImageView(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatImageView::class.java) AppCompatImageView(context, null, styleAttr)
            else if (View::class.java == EditText::class.java) EditText(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatEditText::class.java) AppCompatEditText(context, null, styleAttr)
            else if (View::class.java == Spinner::class.java) Spinner(context, null, styleAttr, styleRes)
            else if (View::class.java == ImageButton::class.java) ImageButton(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatImageButton::class.java) AppCompatImageButton(context, null, styleAttr)
            else if (View::class.java == CheckBox::class.java) CheckBox(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatCheckBox::class.java) AppCompatCheckBox(context, null, styleAttr)
            else if (View::class.java == RadioButton::class.java) RadioButton(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatRadioButton::class.java) AppCompatRadioButton(context, null, styleAttr)
            else if (View::class.java == CheckedTextView::class.java) CheckedTextView(context, null, styleAttr, styleRes)
            else if (View::class.java == AutoCompleteTextView::class.java) AutoCompleteTextView(context, null, styleAttr, styleRes)
            else if (View::class.java == MultiAutoCompleteTextView::class.java) MultiAutoCompleteTextView(context, null, styleAttr, styleRes)
            else if (View::class.java == RatingBar::class.java) RatingBar(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatRatingBar::class.java) AppCompatRatingBar(context, null, styleAttr)
            else if (View::class.java == SeekBar::class.java) SeekBar(context, null, styleAttr, styleRes)
            else if (View::class.java == AppCompatSeekBar::class.java) AppCompatSeekBar(context, null, styleAttr)
            else if (View::class.java == ProgressBar::class.java) ProgressBar(context, null, styleAttr, styleRes)
            else if (View::class.java == Space::class.java) Space(context, null, styleAttr, styleRes)
            else if (View::class.java == BrickSlotView::class.java) BrickSlotView(context, styleAttr, styleRes)
            else if (View::class.java == RecyclerView::class.java) RecyclerView(context, null, styleAttr)
            else if (View::class.java == Toolbar::class.java) Toolbar(context, null, styleAttr)
            else if (View::class.java == View::class.java) View(context, null, styleAttr, styleRes)
            else if (View::class.java == FloatingActionButton::class.java) FloatingActionButton(context, null, styleAttr)
            else if (View::class.java == SwitchCompat::class.java) SwitchView(context, styleAttr)
            else CustomViewFactory.createView(View::class.java, context, styleAttr, styleRes)
        } else {
            // The unstyled chain maps several framework classes to AppCompat ones, for example
            // TextView to AppCompatTextView and SeekBar to AppCompatSeekBar, and only this chain
            // lists RadioGroup. The divider call with (0, 0) lands here, and View's entry returns
            // View(context). SwitchCompat falls back to the switchStyle attribute from
            // com.yandex.passport.R, and unlisted classes go to CustomViewFactory.createView with
            // no styles.
            if (View::class.java == TextView::class.java || View::class.java == AppCompatTextView::class.java) AppCompatTextView(context)
            else if (View::class.java == Button::class.java) Button(context)
            else if (View::class.java == ImageView::class.java || View::class.java == AppCompatImageView::class.java) AppCompatImageView(context, null)
            else if (View::class.java == EditText::class.java || View::class.java == AppCompatEditText::class.java) AppCompatEditText(context, null)
            else if (View::class.java == Spinner::class.java) Spinner(context)
            else if (View::class.java == ImageButton::class.java || View::class.java == AppCompatImageButton::class.java) AppCompatImageButton(context, null)
            else if (View::class.java == CheckBox::class.java || View::class.java == AppCompatCheckBox::class.java) AppCompatCheckBox(context, null)
            else if (View::class.java == RadioButton::class.java || View::class.java == AppCompatRadioButton::class.java) AppCompatRadioButton(context)
            else if (View::class.java == RadioGroup::class.java) RadioGroup(context)
            else if (View::class.java == CheckedTextView::class.java) CheckedTextView(context)
            else if (View::class.java == AutoCompleteTextView::class.java) AutoCompleteTextView(context)
            else if (View::class.java == MultiAutoCompleteTextView::class.java) MultiAutoCompleteTextView(context)
            else if (View::class.java == RatingBar::class.java || View::class.java == AppCompatRatingBar::class.java) AppCompatRatingBar(context)
            else if (View::class.java == SeekBar::class.java || View::class.java == AppCompatSeekBar::class.java) AppCompatSeekBar(context, null)
            else if (View::class.java == ProgressBar::class.java) ProgressBar(context)
            else if (View::class.java == Space::class.java) Space(context)
            else if (View::class.java == BrickSlotView::class.java) BrickSlotView(context)
            else if (View::class.java == RecyclerView::class.java) RecyclerView(context, null)
            else if (View::class.java == View::class.java) View(context)
            else if (View::class.java == Toolbar::class.java) Toolbar(context, null)
            else if (View::class.java == FloatingActionButton::class.java) FloatingActionButton(context, null)
            else if (View::class.java == SwitchCompat::class.java) SwitchView(context, com.yandex.passport.R.attr.switchStyle)
            else CustomViewFactory.createView(View::class.java, context)
        }
    }
}
