/*
 * Creates a view from a context and two integer style values, as a stateless singleton that fits
 * any (Context, Int, Int) -> View slot. The top-level when decides between an unstyled path, taken
 * only when both values are zero, and a styled path. Each path compares TextView's class with a
 * sequence of widget classes and builds the first one that matches. The opening comparison in each
 * path is TextView against TextView, so the result is always a TextView: AppCompatTextView for (0,
 * 0) and a platform TextView carrying both values for anything else.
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
import com.yandex.passport.R
import switchview.SwitchView
import viewdsl.CustomViewFactory

/**
 * As a Function3 object it can be handed over as a plain function value and called as
 * factory(context, theme, attrs); it keeps no state between calls.
 */
public object FeedbackBrickUiTextViewFactoryTwo : Function3<Context, Int, Int, View> {
    override fun invoke(context: Context, theme: Int, attrs: Int): View {
        return when {
            // Both values must be zero to reach the unstyled path; (ctx, 3, 0) and (ctx, 0, 3)
            // both fall through to the styled path.
            theme == 0 && attrs == 0 -> when {
                // Unstyled creation prefers the AppCompat widget and its shortest constructor;
                // since TextView matches here, the call returns AppCompatTextView(context) without
                // testing any further branch.
                TextView::class.java == TextView::class.java ||
                        TextView::class.java == AppCompatTextView::class.java -> AppCompatTextView(context)
                TextView::class.java == Button::class.java -> Button(context)
                // Platform and AppCompat names are grouped so that either one produces the
                // AppCompat instance when no style is given.
                TextView::class.java == ImageView::class.java  ||
                        TextView::class.java == AppCompatImageView::class.java -> AppCompatImageView(context, null)
                TextView::class.java == EditText::class.java ||
                        TextView::class.java == AppCompatEditText::class.java -> AppCompatEditText(context, null)
                TextView::class.java == Spinner::class.java -> Spinner(context)
                TextView::class.java == ImageButton::class.java ||
                        TextView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
                TextView::class.java == CheckBox::class.java ||
                        TextView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
                TextView::class.java == RadioButton::class.java ||
                        TextView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
                TextView::class.java == RadioGroup::class.java -> RadioGroup(context)
                TextView::class.java == CheckedTextView::class.java -> CheckedTextView(context)
                TextView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
                TextView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
                TextView::class.java == RatingBar::class.java ||
                        TextView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
                TextView::class.java == SeekBar::class.java ||
                        TextView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null)
                TextView::class.java == ProgressBar::class.java -> ProgressBar(context)
                TextView::class.java == Space::class.java -> Space(context)
                TextView::class.java == BrickSlotView::class.java -> BrickSlotView(context)
                TextView::class.java == RecyclerView::class.java -> RecyclerView(context, null)
                TextView::class.java == View::class.java -> View(context)
                TextView::class.java == Toolbar::class.java -> Toolbar(context, null)
                TextView::class.java == FloatingActionButton::class.java -> FloatingActionButton(context, null)
                // The switch case builds SwitchView instead of SwitchCompat, seeded with the
                // switchStyle attribute from the imported passport R class.
                TextView::class.java == SwitchCompat::class.java -> SwitchView(context, R.attr.switchStyle)
                else -> CustomViewFactory.createView(TextView::class.java, context)
            }
            else -> when {
                // Styled platform widgets are built as (context, null, theme, attrs), so theme
                // fills the default style attribute slot and attrs the default style resource
                // slot; for example (ctx, 4, 0) returns TextView(ctx, null, 4, 0).
                TextView::class.java == TextView::class.java -> TextView(context, null, theme, attrs)
                // AppCompat constructors stop at three arguments, so only theme reaches them and
                // attrs is ignored.
                TextView::class.java == AppCompatTextView::class.java -> AppCompatTextView(context, null, theme)
                TextView::class.java == Button::class.java -> Button(context, null, theme, attrs)
                TextView::class.java == ImageView::class.java -> ImageView(context, null, theme, attrs)
                TextView::class.java == AppCompatImageView::class.java -> AppCompatImageView(context, null, theme)
                TextView::class.java == EditText::class.java -> EditText(context, null, theme, attrs)
                TextView::class.java == AppCompatEditText::class.java -> AppCompatEditText(context, null, theme)
                TextView::class.java == Spinner::class.java -> Spinner(context, null, theme, attrs)
                TextView::class.java == ImageButton::class.java -> ImageButton(context, null, theme, attrs)
                TextView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(context, null, theme)
                TextView::class.java == CheckBox::class.java -> CheckBox(context, null, theme, attrs)
                TextView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, theme)
                TextView::class.java == RadioButton::class.java -> RadioButton(context, null, theme, attrs)
                TextView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, theme)
                TextView::class.java == CheckedTextView::class.java -> CheckedTextView(context, null, theme, attrs)
                TextView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, theme, attrs)
                TextView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, theme, attrs)
                TextView::class.java == RatingBar::class.java -> RatingBar(context, null, theme, attrs)
                TextView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, theme)
                TextView::class.java == SeekBar::class.java -> SeekBar(context, null, theme, attrs)
                TextView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, theme)
                TextView::class.java == ProgressBar::class.java -> ProgressBar(context, null, theme, attrs)
                TextView::class.java == Space::class.java -> Space(context, null, theme, attrs)
                // BrickSlotView takes the two integers right after the context, without a null
                // AttributeSet.
                TextView::class.java == BrickSlotView::class.java -> BrickSlotView(context, theme, attrs)
                TextView::class.java == RecyclerView::class.java -> RecyclerView(context, null, theme)
                TextView::class.java == Toolbar::class.java -> Toolbar(context, null, theme)
                TextView::class.java == View::class.java -> View(context, null, theme, attrs)
                TextView::class.java == FloatingActionButton::class.java -> FloatingActionButton(context, null, theme)
                // With a style given, SwitchView receives theme where the unstyled path passed
                // switchStyle, and attrs is left out.
                TextView::class.java == SwitchCompat::class.java -> SwitchView(context, theme)
                else -> CustomViewFactory.createView(TextView::class.java, context, theme, attrs)
            }
        }
    }
}
