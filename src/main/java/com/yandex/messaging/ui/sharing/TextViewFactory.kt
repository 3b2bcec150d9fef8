/*
 * Builds a text view for layouts written in code, picking the concrete class and constructor by
 * whether a default style attribute or a style resource was requested. The object is itself a
 * (Context, Int, Int) -> View function, so it is called directly, as in TextViewFactory(context,
 * 0, 0) for the sharing toolbar's message label. It keeps no state, hands no AttributeSet to any
 * constructor, and returns the result typed as View, leaving the cast to TextView to the caller.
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
 * The function-type supertype lets callers write TextViewFactory(...) and pass the object wherever
 * a view-building lambda of this shape is wanted.
 */
object TextViewFactory : (Context, Int, Int) -> View {
    /**
     * Both when blocks use TextView::class.java as a fixed subject and compare it with each
     * branch's classes by equality, in order, so the TextView branch, listed first, is the one
     * that matches.
     */
    override fun invoke(context: Context, attr: Int, style: Int): View {
        // Any non-zero value sends the call to the styled block; for example, attr 0 with a style
        // resource builds TextView(context, null, 0, style).
        return if (attr == 0 && style == 0) {
            when (TextView::class.java) {
                // With no attr and no style, TextView shares this branch with AppCompatTextView,
                // so (context, 0, 0) returns an AppCompatTextView, which is still a TextView for
                // the caller's cast.
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(context)
                Button::class.java -> Button(context)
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
                // For the switch, the unstyled path supplies a fixed theme attribute from another
                // module's resources as the default style rather than leaving it at zero.
                SwitchCompat::class.java -> SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(TextView::class.java, context)
            }
        } else {
            // Here the platform classes and BrickSlotView receive both attr and style, but the
            // AppCompat classes, RecyclerView, Toolbar, FloatingActionButton and SwitchView
            // receive only attr, so any style resource is ignored for them.
            when (TextView::class.java) {
                // The matching branch builds a platform TextView from both values, so a styled
                // request gets android.widget.TextView rather than the AppCompat subclass that the
                // unstyled path returns.
                TextView::class.java -> TextView(context, null, attr, style)
                AppCompatTextView::class.java -> AppCompatTextView(context, null, attr)
                Button::class.java -> Button(context, null, attr, style)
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
                else -> CustomViewFactory.createView(TextView::class.java, context, attr, style)
            }
        }
    }
}
