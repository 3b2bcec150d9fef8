/*
 * Creates the title text view for the dialog menu. invoke matches a class token against two
 * constructor tables, one used when no style is given and one used when a style is, and casts the
 * chosen view to TextView. The token names TextView, so the unstyled path yields an
 * AppCompatTextView and the styled path yields a framework TextView carrying both style values.
 * BottomSheetDialogMenuUi passes 0 and 0, so it receives the AppCompatTextView.
 */
package com.yandex.messaging.dialogmenu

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
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotView

import switchview.SwitchView

import viewdsl.CustomViewFactory

/** Creates a [TextView] for the given default style attribute and style resource. */
object TextViewCreator : (Context, Int, Int) -> TextView {
    /**
     * Both style values must be 0 for the first table. Any nonzero value, for example defStyleAttr
     * set and defStyleRes 0, routes to the second table, which gives TextView(ctx, null,
     * defStyleAttr, 0).
     */
    override fun invoke(ctx: Context, defStyleAttr: Int, defStyleRes: Int): TextView {
        // Only this token decides the branch. Because the function returns TextView, whatever
        // branch it selects must produce a TextView subclass to pass the final cast.
        val viewClass: Class<*> = TextView::class.java
        return if (defStyleAttr == 0 && defStyleRes == 0) {
            // The when expression has the common type View, so its result is cast to TextView. A
            // branch that yields a non-TextView, such as ImageView or Space, would fail that cast
            // with ClassCastException.
            when (viewClass) {
                // TextView and AppCompatTextView share this unstyled branch, so either token gives
                // an AppCompatTextView built from the context alone.
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(ctx)
                Button::class.java -> Button(ctx)
                ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(ctx, null)
                EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(ctx, null)
                Spinner::class.java -> Spinner(ctx)
                ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(ctx, null)
                CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(ctx, null)
                RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(ctx)
                RadioGroup::class.java -> RadioGroup(ctx)
                CheckedTextView::class.java -> CheckedTextView(ctx)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(ctx)
                RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(ctx)
                SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(ctx, null)
                ProgressBar::class.java -> ProgressBar(ctx)
                Space::class.java -> Space(ctx)
                BrickSlotView::class.java -> BrickSlotView(ctx)
                RecyclerView::class.java -> RecyclerView(ctx, null)
                View::class.java -> View(ctx)
                Toolbar::class.java -> Toolbar(ctx, null)
                FloatingActionButton::class.java -> FloatingActionButton(ctx, null)
                // On the unstyled path, SwitchView gets com.yandex.passport.R.attr.switchStyle as
                // its default style attribute.
                SwitchCompat::class.java -> SwitchView(ctx, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(TextView::class.java, ctx)
            } as TextView
        } else {
            // In the styled table, framework classes get defStyleAttr and defStyleRes. The
            // AppCompat widgets, RecyclerView, Toolbar, FloatingActionButton and SwitchView get
            // defStyleAttr only. RadioGroup has no entry, so it would be passed to
            // CustomViewFactory.
            when (viewClass) {
                // A TextView token gives a framework TextView here, while the unstyled path gives
                // AppCompatTextView. The concrete widget class therefore depends on whether any
                // style value is nonzero.
                TextView::class.java -> TextView(ctx, null, defStyleAttr, defStyleRes)
                AppCompatTextView::class.java -> AppCompatTextView(ctx, null, defStyleAttr)
                Button::class.java -> Button(ctx, null, defStyleAttr, defStyleRes)
                ImageView::class.java -> ImageView(ctx, null, defStyleAttr, defStyleRes)
                AppCompatImageView::class.java -> AppCompatImageView(ctx, null, defStyleAttr)
                EditText::class.java -> EditText(ctx, null, defStyleAttr, defStyleRes)
                AppCompatEditText::class.java -> AppCompatEditText(ctx, null, defStyleAttr)
                Spinner::class.java -> Spinner(ctx, null, defStyleAttr, defStyleRes)
                ImageButton::class.java -> ImageButton(ctx, null, defStyleAttr, defStyleRes)
                AppCompatImageButton::class.java -> AppCompatImageButton(ctx, null, defStyleAttr)
                CheckBox::class.java -> CheckBox(ctx, null, defStyleAttr, defStyleRes)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(ctx, null, defStyleAttr)
                RadioButton::class.java -> RadioButton(ctx, null, defStyleAttr, defStyleRes)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(ctx, null, defStyleAttr)
                CheckedTextView::class.java -> CheckedTextView(ctx, null, defStyleAttr, defStyleRes)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx, null, defStyleAttr, defStyleRes)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(ctx, null, defStyleAttr, defStyleRes)
                RatingBar::class.java -> RatingBar(ctx, null, defStyleAttr, defStyleRes)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(ctx, null, defStyleAttr)
                SeekBar::class.java -> SeekBar(ctx, null, defStyleAttr, defStyleRes)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(ctx, null, defStyleAttr)
                ProgressBar::class.java -> ProgressBar(ctx, null, defStyleAttr, defStyleRes)
                Space::class.java -> Space(ctx, null, defStyleAttr, defStyleRes)
                // BrickSlotView receives the context and both style values, without an
                // AttributeSet.
                BrickSlotView::class.java -> BrickSlotView(ctx, defStyleAttr, defStyleRes)
                RecyclerView::class.java -> RecyclerView(ctx, null, defStyleAttr)
                Toolbar::class.java -> Toolbar(ctx, null, defStyleAttr)
                View::class.java -> View(ctx, null, defStyleAttr, defStyleRes)
                FloatingActionButton::class.java -> FloatingActionButton(ctx, null, defStyleAttr)
                // SwitchView takes the caller's defStyleAttr instead of the switchStyle default,
                // and defStyleRes is not passed on.
                SwitchCompat::class.java -> SwitchView(ctx, defStyleAttr)
                else -> CustomViewFactory.createView(TextView::class.java, ctx, defStyleAttr, defStyleRes)
            } as TextView
        }
    }
}
