/*
 * Builds a FixedProgressBar from a context and two style values, exposed as a (Context, Int, Int)
 * function through invoke. A zero pair selects the table of plain constructors, and any other pair
 * selects the table of style-taking constructors. The class being looked up is always
 * FixedProgressBar, which neither table names. Every call therefore reaches
 * CustomViewFactory.createView, and its result is cast to FixedProgressBar.
 */
package com.yandex.messaging.ui.selectusers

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
import com.yandex.alicekit.core.views.FixedProgressBar
import com.yandex.bricks.BrickSlotView

import switchview.SwitchView

import viewdsl.CustomViewFactory

// Creates the view by its class; unknown classes go to the custom view factory
object FixedProgressBarCreator : (Context, Int, Int) -> FixedProgressBar {

    /**
     * p1 is the context, p2 fills the default style attribute slot and p3 the default style
     * resource slot. If the factory returns something that is not a FixedProgressBar, the cast on
     * return throws ClassCastException.
     */
    override fun invoke(p1: Context, p2: Int, p3: Int): FixedProgressBar {
        // Matching is by exact Class equality, so even if FixedProgressBar derives from a listed
        // widget such as ProgressBar, that branch is not taken.
        val viewClass: Class<*> = FixedProgressBar::class.java
        // Only the pair (0, 0) takes the plain table; for example (0, style) or (attr, 0) both use
        // the styled one.
        return if (p2 == 0 && p3 == 0) {
            when (viewClass) {
                // In the plain table, asking for a framework widget or its AppCompat counterpart
                // gives the AppCompat type in both cases.
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(p1)
                Button::class.java -> Button(p1)
                ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(p1, null)
                EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(p1, null)
                Spinner::class.java -> Spinner(p1)
                ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(p1, null)
                CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null)
                RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(p1)
                RadioGroup::class.java -> RadioGroup(p1)
                CheckedTextView::class.java -> CheckedTextView(p1)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(p1)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1)
                RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(p1)
                SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null)
                ProgressBar::class.java -> ProgressBar(p1)
                Space::class.java -> Space(p1)
                BrickSlotView::class.java -> BrickSlotView(p1)
                RecyclerView::class.java -> RecyclerView(p1, null)
                View::class.java -> View(p1)
                Toolbar::class.java -> Toolbar(p1, null)
                FloatingActionButton::class.java -> FloatingActionButton(p1, null)
                // SwitchCompat maps to SwitchView, with the switchStyle attribute from the
                // passport R class as its second argument.
                SwitchCompat::class.java -> SwitchView(p1, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(FixedProgressBar::class.java, p1)
            } as FixedProgressBar
        } else {
            // Each class has its own branch here, since framework and AppCompat widgets take
            // different style constructors.
            when (viewClass) {
                TextView::class.java -> TextView(p1, null, p2, p3)
                // AppCompat widgets are built with p2 only, so p3 is ignored: a call with p2 = 0
                // and p3 set yields an AppCompatTextView without any default style.
                AppCompatTextView::class.java -> AppCompatTextView(p1, null, p2)
                Button::class.java -> Button(p1, null, p2, p3)
                ImageView::class.java -> ImageView(p1, null, p2, p3)
                AppCompatImageView::class.java -> AppCompatImageView(p1, null, p2)
                EditText::class.java -> EditText(p1, null, p2, p3)
                AppCompatEditText::class.java -> AppCompatEditText(p1, null, p2)
                Spinner::class.java -> Spinner(p1, null, p2, p3)
                ImageButton::class.java -> ImageButton(p1, null, p2, p3)
                AppCompatImageButton::class.java -> AppCompatImageButton(p1, null, p2)
                CheckBox::class.java -> CheckBox(p1, null, p2, p3)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null, p2)
                RadioButton::class.java -> RadioButton(p1, null, p2, p3)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(p1, null, p2)
                CheckedTextView::class.java -> CheckedTextView(p1, null, p2, p3)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(p1, null, p2, p3)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1, null, p2, p3)
                RatingBar::class.java -> RatingBar(p1, null, p2, p3)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(p1, null, p2)
                SeekBar::class.java -> SeekBar(p1, null, p2, p3)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null, p2)
                ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
                Space::class.java -> Space(p1, null, p2, p3)
                // BrickSlotView takes the two style values directly after the context, without an
                // attribute set.
                BrickSlotView::class.java -> BrickSlotView(p1, p2, p3)
                // RecyclerView, Toolbar and FloatingActionButton likewise receive only p2.
                RecyclerView::class.java -> RecyclerView(p1, null, p2)
                Toolbar::class.java -> Toolbar(p1, null, p2)
                View::class.java -> View(p1, null, p2, p3)
                FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
                // SwitchView receives p2 where the plain table passes the switchStyle attribute.
                SwitchCompat::class.java -> SwitchView(p1, p2)
                else -> CustomViewFactory.createView(FixedProgressBar::class.java, p1, p2, p3)
            } as FixedProgressBar
        }
    }
}
