/*
 * Builds an image view for layouts written in code, choosing the concrete class and constructor by
 * whether a default style attribute or a style resource was requested. The object is itself a
 * function of context, attribute and style, so callers invoke it directly, as the sharing toolbar
 * does with ImageViewFactory(context, 0, 0). Each call returns a new view typed only as View, and
 * the caller casts it to ImageView. No state is kept between calls, and no constructor is handed
 * an AttributeSet.
 */
package com.yandex.messaging.ui.sharing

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

/**
 * Implementing the function type (Context, Int, Int) -> View lets this object be called like a
 * function and passed wherever a view-building lambda of that shape is expected.
 */
object ImageViewFactory : (Context, Int, Int) -> View {
    /**
     * The subject of both when blocks below is fixed to ImageView::class.java, and branches are
     * tried top to bottom by Class equality, so the ImageView branch is the one that matches in
     * each block.
     */
    override fun invoke(context: Context, attr: Int, style: Int): View {
        // Both values must be 0 to take the unstyled path; a call with attr 0 and a non-zero style
        // goes to the styled block and builds ImageView(context, null, 0, style).
        return if (attr == 0 && style == 0) {
            when (ImageView::class.java) {
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(context)
                Button::class.java -> Button(context)
                // ImageView and its AppCompat subclass share this branch, so a call with (context,
                // 0, 0) yields an AppCompatImageView, which still passes the caller's cast to
                // ImageView.
                ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(context, null)
                EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(context, null)
                Spinner::class.java -> Spinner(context)
                ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
                CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
                RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
                RadioGroup::class.java -> RadioGroup(context)
                CheckedTextView::class.java -> CheckedTextView(context)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
                RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
                SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null)
                ProgressBar::class.java -> ProgressBar(context)
                Space::class.java -> Space(context)
                BrickSlotView::class.java -> BrickSlotView(context)
                RecyclerView::class.java -> RecyclerView(context, null)
                View::class.java -> View(context)
                Toolbar::class.java -> Toolbar(context, null)
                FloatingActionButton::class.java -> FloatingActionButton(context, null)
                // The switch branch takes a fixed theme attribute from another module's resources
                // as its default style instead of the zero arguments.
                SwitchCompat::class.java -> SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(ImageView::class.java, context)
            }
        } else {
            // In the styled block the platform classes and BrickSlotView get both attr and style,
            // while the AppCompat classes, RecyclerView, Toolbar, FloatingActionButton and
            // SwitchView get only attr, so a style resource passed for them is not applied here.
            when (ImageView::class.java) {
                TextView::class.java -> TextView(context, null, attr, style)
                AppCompatTextView::class.java -> AppCompatTextView(context, null, attr)
                Button::class.java -> Button(context, null, attr, style)
                // The matching branch builds a plain platform ImageView rather than the AppCompat
                // one, so (context, someAttr, 0) returns android.widget.ImageView set up from that
                // attribute and no style resource.
                ImageView::class.java -> ImageView(context, null, attr, style)
                AppCompatImageView::class.java -> AppCompatImageView(context, null, attr)
                EditText::class.java -> EditText(context, null, attr, style)
                AppCompatEditText::class.java -> AppCompatEditText(context, null, attr)
                Spinner::class.java -> Spinner(context, null, attr, style)
                ImageButton::class.java -> ImageButton(context, null, attr, style)
                AppCompatImageButton::class.java -> AppCompatImageButton(context, null, attr)
                CheckBox::class.java -> CheckBox(context, null, attr, style)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, attr)
                RadioButton::class.java -> RadioButton(context, null, attr, style)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, attr)
                CheckedTextView::class.java -> CheckedTextView(context, null, attr, style)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, attr, style)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, attr, style)
                RatingBar::class.java -> RatingBar(context, null, attr, style)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, attr)
                SeekBar::class.java -> SeekBar(context, null, attr, style)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, attr)
                ProgressBar::class.java -> ProgressBar(context, null, attr, style)
                Space::class.java -> Space(context, null, attr, style)
                BrickSlotView::class.java -> BrickSlotView(context, attr, style)
                RecyclerView::class.java -> RecyclerView(context, null, attr)
                Toolbar::class.java -> Toolbar(context, null, attr)
                View::class.java -> View(context, null, attr, style)
                FloatingActionButton::class.java -> FloatingActionButton(context, null, attr)
                SwitchCompat::class.java -> SwitchView(context, attr)
                else -> CustomViewFactory.createView(ImageView::class.java, context, attr, style)
            }
        }
    }
}
