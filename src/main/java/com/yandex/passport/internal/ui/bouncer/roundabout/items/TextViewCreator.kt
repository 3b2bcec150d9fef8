/*
 * Creates a TextView-typed view from a context and two style integers, in the same three-argument
 * creator shape as ImageViewCreator. If both integers are zero it takes an unstyled chain.
 * Otherwise it hands them on as the default style attribute and the default style resource. In
 * each chain TextView's class is compared against a fixed list of widget classes in order, and the
 * first match picks the constructor. The result is then cast to TextView. BadgedPhonishUi uses it
 * with zeros for its title.
 */
package com.yandex.passport.internal.ui.bouncer.roundabout.items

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
import com.yandex.passport.R
import switchview.SwitchView
import viewdsl.ViewFactory
import customviews.CustomViewFactory

/**
 * invoke overrides Function3's View return with TextView, so the title field is typed without a
 * cast at the call site.
 */
object TextViewCreator : Function3<Context, Int, Int, View> {
    /**
     * p2 and p3 must both be zero to reach the unstyled chain; a single non-zero value, such as
     * (context, 0, someStyleRes), routes to the styled chain.
     */
    override fun invoke(p1: Context, p2: Int, p3: Int): TextView = if (p2 == 0 && p3 == 0) {
        when {
            // The first comparison already holds because the compared class is TextView itself, so
            // invoke(context, 0, 0) returns AppCompatTextView(context).
            TextView::class.java == TextView::class.java || TextView::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1)
            TextView::class.java == Button::class.java -> Button(p1)
            TextView::class.java == ImageView::class.java || TextView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null)
            TextView::class.java == EditText::class.java || TextView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null)
            TextView::class.java == Spinner::class.java -> Spinner(p1)
            TextView::class.java == ImageButton::class.java || TextView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null)
            TextView::class.java == CheckBox::class.java || TextView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null)
            TextView::class.java == RadioButton::class.java || TextView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1)
            TextView::class.java == RadioGroup::class.java -> RadioGroup(p1)
            TextView::class.java == CheckedTextView::class.java -> CheckedTextView(p1)
            TextView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1)
            TextView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1)
            TextView::class.java == RatingBar::class.java || TextView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1)
            TextView::class.java == SeekBar::class.java || TextView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null)
            TextView::class.java == ProgressBar::class.java -> ProgressBar(p1)
            TextView::class.java == Space::class.java -> Space(p1)
            TextView::class.java == RecyclerView::class.java -> RecyclerView(p1, null)
            TextView::class.java == View::class.java -> View(p1)
            TextView::class.java == Toolbar::class.java -> Toolbar(p1, null)
            TextView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null)
            // This entry passes R.attr.switchStyle itself because no style integer applies in the
            // zero case.
            TextView::class.java == SwitchCompat::class.java -> SwitchView(p1, R.attr.switchStyle)
            else -> ViewFactory.createDefaultView(TextView::class.java, p1)
        } as TextView
    } else {
        // This chain is ordered like the unstyled one. Framework widgets get both p2 and p3
        // through four-argument constructors. AppCompat widgets, RecyclerView, Toolbar,
        // FloatingActionButton and CustomViewFactory accept only p2, so p3 is dropped for them.
        when {
            // This first comparison holds, so invoke(context, attr, res) returns the framework
            // TextView(context, null, attr, res) rather than the AppCompat variant used in the
            // zero case, and res is applied.
            TextView::class.java == TextView::class.java -> TextView(p1, null, p2, p3)
            TextView::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1, null, p2)
            TextView::class.java == Button::class.java -> Button(p1, null, p2, p3)
            TextView::class.java == ImageView::class.java -> ImageView(p1, null, p2, p3)
            TextView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null, p2)
            TextView::class.java == EditText::class.java -> EditText(p1, null, p2, p3)
            TextView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null, p2)
            TextView::class.java == Spinner::class.java -> Spinner(p1, null, p2, p3)
            TextView::class.java == ImageButton::class.java -> ImageButton(p1, null, p2, p3)
            TextView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null, p2)
            TextView::class.java == CheckBox::class.java -> CheckBox(p1, null, p2, p3)
            TextView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null, p2)
            TextView::class.java == RadioButton::class.java -> RadioButton(p1, null, p2, p3)
            TextView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1, null, p2)
            TextView::class.java == CheckedTextView::class.java -> CheckedTextView(p1, null, p2, p3)
            TextView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1, null, p2, p3)
            TextView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1, null, p2, p3)
            TextView::class.java == RatingBar::class.java -> RatingBar(p1, null, p2, p3)
            TextView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1, null, p2)
            TextView::class.java == SeekBar::class.java -> SeekBar(p1, null, p2, p3)
            TextView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null, p2)
            TextView::class.java == ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
            TextView::class.java == Space::class.java -> Space(p1, null, p2, p3)
            TextView::class.java == RecyclerView::class.java -> RecyclerView(p1, null, p2)
            TextView::class.java == Toolbar::class.java -> Toolbar(p1, null, p2)
            TextView::class.java == View::class.java -> View(p1, null, p2, p3)
            TextView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
            // The styled switch entry forwards p2 as its style instead of R.attr.switchStyle.
            TextView::class.java == SwitchCompat::class.java -> SwitchView(p1, p2)
            TextView::class.java == CustomViewFactory::class.java -> CustomViewFactory(p1, null, p2)
            else -> ViewFactory.createStyledView(TextView::class.java, p1, p2, p3)
        } as TextView
    }
}
