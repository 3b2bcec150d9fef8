/*
 * Builds an ImageView for the view DSL from a context and two style integers, picking a
 * constructor by testing the fixed class ImageView against a table of widget types in order. When
 * both integers are zero, views are built with no style arguments and the AppCompat variant is
 * used where one exists. Otherwise the integers are forwarded as default style attribute and, for
 * framework widgets, default style resource. With ImageView as the target, the chain stops at the
 * ImageView test in each branch: an AppCompatImageView in the first, a plain ImageView built with
 * both style values in the second.
 */
package com.yandex.messaging.activity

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

import kotlin.jvm.functions.Function3

import switchview.SwitchView

import viewdsl.CustomViewFactory

/**
 * The DSL's view creator for an image view, as a three-argument function.
 */
object ImageViewCreator : Function3<Context, Int, Int, ImageView?> {

    /**
     * p1 reaches every styled constructor as its defStyleAttr, while p2 goes only to the
     * four-argument framework constructors, BrickSlotView and CustomViewFactory; the AppCompat,
     * RecyclerView, Toolbar, FloatingActionButton and SwitchView calls here take a single style
     * value.
     */
    override fun invoke(p0: Context, p1: Int, p2: Int): ImageView? {
        // Both integers zero means no style was requested; a nonzero value in either one, for
        // example p1 = 0 with p2 set to a style resource, still picks the styled branch, where the
        // zero is passed through as "no default attribute".
        return if (p1 == 0 && p2 == 0) {
            when {
                // The first true test wins, and with ImageView as the target this test and the
                // Button test below are false.
                ImageView::class.java == TextView::class.java || ImageView::class.java == AppCompatTextView::class.java ->
                    AppCompatTextView(p0)
                ImageView::class.java == Button::class.java -> Button(p0)
                // This test is true, so the no-style branch always returns an AppCompatImageView,
                // which extends ImageView and so passes the cast after the when.
                ImageView::class.java == ImageView::class.java || ImageView::class.java == AppCompatImageView::class.java ->
                    AppCompatImageView(p0, null)
                ImageView::class.java == EditText::class.java || ImageView::class.java == AppCompatEditText::class.java ->
                    AppCompatEditText(p0, null)
                ImageView::class.java == Spinner::class.java -> Spinner(p0)
                ImageView::class.java == ImageButton::class.java || ImageView::class.java == AppCompatImageButton::class.java ->
                    AppCompatImageButton(p0, null)
                ImageView::class.java == CheckBox::class.java || ImageView::class.java == AppCompatCheckBox::class.java ->
                    AppCompatCheckBox(p0, null)
                ImageView::class.java == RadioButton::class.java || ImageView::class.java == AppCompatRadioButton::class.java ->
                    AppCompatRadioButton(p0)
                ImageView::class.java == RadioGroup::class.java -> RadioGroup(p0)
                ImageView::class.java == CheckedTextView::class.java ->
                    CheckedTextView(p0)
                ImageView::class.java == AutoCompleteTextView::class.java ->
                    AutoCompleteTextView(p0)
                ImageView::class.java == MultiAutoCompleteTextView::class.java ->
                    MultiAutoCompleteTextView(p0)
                ImageView::class.java == RatingBar::class.java || ImageView::class.java == AppCompatRatingBar::class.java ->
                    AppCompatRatingBar(p0)
                ImageView::class.java == SeekBar::class.java || ImageView::class.java == AppCompatSeekBar::class.java ->
                    AppCompatSeekBar(p0, null)
                ImageView::class.java == ProgressBar::class.java -> ProgressBar(p0)
                ImageView::class.java == Space::class.java -> Space(p0)
                ImageView::class.java == BrickSlotView::class.java -> BrickSlotView(p0)
                ImageView::class.java == RecyclerView::class.java -> RecyclerView(p0, null)
                ImageView::class.java == View::class.java -> View(p0)
                ImageView::class.java == Toolbar::class.java -> Toolbar(p0, null)
                ImageView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p0, null)
                // Switch types are served by SwitchView, styled with the switchStyle attribute
                // from com.yandex.passport.R instead of a framework default.
                ImageView::class.java == SwitchCompat::class.java -> SwitchView(p0, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(ImageView::class.java, p0)
            } as ImageView?
        } else {
            // In this branch framework widgets get both style values, while the AppCompat widgets
            // get only p1.
            when {
                ImageView::class.java == TextView::class.java -> TextView(p0, null, p1, p2)
                ImageView::class.java == AppCompatTextView::class.java ->
                    AppCompatTextView(p0, null, p1)
                ImageView::class.java == Button::class.java -> Button(p0, null, p1, p2)
                // This is the first true test here, so a styled request yields a plain framework
                // ImageView rather than the AppCompat variant chosen when both integers are zero.
                ImageView::class.java == ImageView::class.java -> ImageView(p0, null, p1, p2)
                ImageView::class.java == AppCompatImageView::class.java ->
                    AppCompatImageView(p0, null, p1)
                ImageView::class.java == EditText::class.java -> EditText(p0, null, p1, p2)
                ImageView::class.java == AppCompatEditText::class.java ->
                    AppCompatEditText(p0, null, p1)
                ImageView::class.java == Spinner::class.java -> Spinner(p0, null, p1, p2)
                ImageView::class.java == ImageButton::class.java -> ImageButton(p0, null, p1, p2)
                ImageView::class.java == AppCompatImageButton::class.java ->
                    AppCompatImageButton(p0, null, p1)
                ImageView::class.java == CheckBox::class.java -> CheckBox(p0, null, p1, p2)
                ImageView::class.java == AppCompatCheckBox::class.java ->
                    AppCompatCheckBox(p0, null, p1)
                ImageView::class.java == RadioButton::class.java -> RadioButton(p0, null, p1, p2)
                ImageView::class.java == AppCompatRadioButton::class.java ->
                    AppCompatRadioButton(p0, null, p1)
                ImageView::class.java == CheckedTextView::class.java ->
                    CheckedTextView(p0, null, p1, p2)
                ImageView::class.java == AutoCompleteTextView::class.java ->
                    AutoCompleteTextView(p0, null, p1, p2)
                ImageView::class.java == MultiAutoCompleteTextView::class.java ->
                    MultiAutoCompleteTextView(p0, null, p1, p2)
                ImageView::class.java == RatingBar::class.java -> RatingBar(p0, null, p1, p2)
                ImageView::class.java == AppCompatRatingBar::class.java ->
                    AppCompatRatingBar(p0, null, p1)
                ImageView::class.java == SeekBar::class.java -> SeekBar(p0, null, p1, p2)
                ImageView::class.java == AppCompatSeekBar::class.java ->
                    AppCompatSeekBar(p0, null, p1)
                ImageView::class.java == ProgressBar::class.java -> ProgressBar(p0, null, p1, p2)
                ImageView::class.java == Space::class.java -> Space(p0, null, p1, p2)
                // BrickSlotView receives both style values but no AttributeSet argument.
                ImageView::class.java == BrickSlotView::class.java -> BrickSlotView(p0, p1, p2)
                ImageView::class.java == RecyclerView::class.java ->
                    RecyclerView(p0, null, p1)
                ImageView::class.java == Toolbar::class.java -> Toolbar(p0, null, p1)
                ImageView::class.java == View::class.java -> View(p0, null, p1, p2)
                ImageView::class.java == FloatingActionButton::class.java ->
                    FloatingActionButton(p0, null, p1)
                // Only p1 reaches SwitchView, so p2 has no effect for switches.
                ImageView::class.java == SwitchCompat::class.java -> SwitchView(p0, p1)
                else -> CustomViewFactory.createView(ImageView::class.java, p0, p1, p2)
            } as ImageView?
        }
    }
}
