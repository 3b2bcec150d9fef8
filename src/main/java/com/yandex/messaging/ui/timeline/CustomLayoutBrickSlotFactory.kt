/*
 * Builds the view that fills a toolbar slot, choosing a constructor by the view class and by
 * whether any default style was supplied. The invoke method matches one class against a list of
 * platform, AppCompat and Material widgets, sends any other class to CustomViewFactory, and casts
 * the result to BrickSlotView. The object is itself a function of context, style attribute and
 * style resource, so callers invoke it directly, as TimelineToolbarUi does with zero for both
 * styles.
 */
package com.yandex.messaging.ui.timeline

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

// Creates the brick slot view of the toolbar's custom layout for the given default style attribute and resource
internal object CustomLayoutBrickSlotFactory : (Context, Int, Int) -> View {
    /**
     * Returns a BrickSlotView typed as View. The final cast throws ClassCastException if the
     * branch taken yields any other type, so the class compared must produce a BrickSlotView.
     */
    override operator fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): View {
        // Both when blocks compare against this one fixed class. With BrickSlotView as the value,
        // each block resolves to its BrickSlotView arm, so changing this line changes which widget
        // is built.
        val BrickSlotViewClass: Class<*> = BrickSlotView::class.java
        // Both styles at zero means no default style at all, so the short constructors are used.
        // If either value is non-zero, for example defStyleAttr 0 and defStyleRes 5, the styled
        // constructors below are chosen instead.
        return if (defStyleAttr == 0 && defStyleRes == 0) {
            // Platform types that have an AppCompat counterpart map to the AppCompat widget here,
            // so TextView and AppCompatTextView both yield AppCompatTextView. A class matching no
            // arm goes to CustomViewFactory.
            when {
                BrickSlotViewClass == TextView::class.java || BrickSlotViewClass == AppCompatTextView::class.java -> AppCompatTextView(context)
                BrickSlotViewClass == Button::class.java -> Button(context)
                BrickSlotViewClass == ImageView::class.java || BrickSlotViewClass == AppCompatImageView::class.java -> AppCompatImageView(context, null)
                BrickSlotViewClass == EditText::class.java || BrickSlotViewClass == AppCompatEditText::class.java -> AppCompatEditText(context, null)
                BrickSlotViewClass == Spinner::class.java -> Spinner(context)
                BrickSlotViewClass == ImageButton::class.java || BrickSlotViewClass == AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
                BrickSlotViewClass == CheckBox::class.java || BrickSlotViewClass == AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
                BrickSlotViewClass == RadioButton::class.java || BrickSlotViewClass == AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
                BrickSlotViewClass == RadioGroup::class.java -> RadioGroup(context)
                BrickSlotViewClass == CheckedTextView::class.java -> CheckedTextView(context)
                BrickSlotViewClass == AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
                BrickSlotViewClass == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
                BrickSlotViewClass == RatingBar::class.java || BrickSlotViewClass == AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
                BrickSlotViewClass == SeekBar::class.java || BrickSlotViewClass == AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null)
                BrickSlotViewClass == ProgressBar::class.java -> ProgressBar(context)
                BrickSlotViewClass == Space::class.java -> Space(context)
                // BrickSlotView gets only the context here, with no style values.
                BrickSlotViewClass == BrickSlotView::class.java -> BrickSlotView(context)
                BrickSlotViewClass == RecyclerView::class.java -> RecyclerView(context, null)
                BrickSlotViewClass == View::class.java -> View(context)
                BrickSlotViewClass == Toolbar::class.java -> Toolbar(context, null)
                BrickSlotViewClass == FloatingActionButton::class.java -> FloatingActionButton(context, null)
                // SwitchCompat is answered with a SwitchView built with the switchStyle attribute
                // from the passport resources, not with the SwitchCompat class itself.
                BrickSlotViewClass == SwitchCompat::class.java -> SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(BrickSlotViewClass, context)
            }
        } else {
            // In the styled branch, platform widgets get the four-argument constructor with both
            // values. AppCompat widgets, RecyclerView, Toolbar and FloatingActionButton take only
            // defStyleAttr, so defStyleRes is dropped for them: AppCompatTextView with 7 and 9
            // keeps only 7.
            when {
                // Unlike the unstyled branch, TextView and AppCompatTextView are separate arms
                // here, so a plain TextView class builds the platform TextView.
                BrickSlotViewClass == TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatTextView::class.java -> AppCompatTextView(context, null, defStyleAttr)
                BrickSlotViewClass == Button::class.java -> Button(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == ImageView::class.java -> ImageView(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatImageView::class.java -> AppCompatImageView(context, null, defStyleAttr)
                BrickSlotViewClass == EditText::class.java -> EditText(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatEditText::class.java -> AppCompatEditText(context, null, defStyleAttr)
                BrickSlotViewClass == Spinner::class.java -> Spinner(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == ImageButton::class.java -> ImageButton(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatImageButton::class.java -> AppCompatImageButton(context, null, defStyleAttr)
                BrickSlotViewClass == CheckBox::class.java -> CheckBox(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, defStyleAttr)
                BrickSlotViewClass == RadioButton::class.java -> RadioButton(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, defStyleAttr)
                BrickSlotViewClass == CheckedTextView::class.java -> CheckedTextView(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == RatingBar::class.java -> RatingBar(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, defStyleAttr)
                BrickSlotViewClass == SeekBar::class.java -> SeekBar(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, defStyleAttr)
                BrickSlotViewClass == ProgressBar::class.java -> ProgressBar(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == Space::class.java -> Space(context, null, defStyleAttr, defStyleRes)
                // BrickSlotView receives both style values and no AttributeSet, while the platform
                // widgets get null in that position.
                BrickSlotViewClass == BrickSlotView::class.java -> BrickSlotView(context, defStyleAttr, defStyleRes)
                BrickSlotViewClass == RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
                BrickSlotViewClass == Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
                BrickSlotViewClass == View::class.java -> View(context, null, defStyleAttr, defStyleRes)
                BrickSlotViewClass == FloatingActionButton::class.java -> FloatingActionButton(context, null, defStyleAttr)
                // SwitchView receives only defStyleAttr, so a non-zero defStyleRes has no effect
                // on a SwitchCompat request.
                BrickSlotViewClass == SwitchCompat::class.java -> SwitchView(context, defStyleAttr)
                else -> CustomViewFactory.createView(BrickSlotViewClass, context, defStyleAttr, defStyleRes)
            }
        } as BrickSlotView
    }
}
