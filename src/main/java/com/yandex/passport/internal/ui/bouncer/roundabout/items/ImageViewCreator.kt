/*
 * Creates an ImageView-typed view from a context and two style integers, in the three-argument
 * creator shape used by the view builder. When both integers are zero it uses constructors that
 * take no style. Otherwise it passes the two integers as the default style attribute and the
 * default style resource. Each path is a when chain that compares ImageView's class against a list
 * of widget classes, and the first comparison that holds picks the constructor. The result is then
 * cast to ImageView. BadgedPhonishUi calls it with zeros to build its icon.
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
 * Declared as Function3 returning View, but invoke narrows the return type to ImageView, so
 * callers get the typed view without casting.
 */
object ImageViewCreator : Function3<Context, Int, Int, View> {
    /**
     * p1 is the context, p2 the default style attribute and p3 the default style resource. Only
     * the case where both are zero selects the first chain, so a call such as (context, someAttr,
     * 0) still goes to the styled chain.
     */
    override fun invoke(p1: Context, p2: Int, p3: Int): ImageView = if (p2 == 0 && p3 == 0) {
        when {
            // Every comparison is between two fixed class objects, so each result is the same on
            // every call; TextView, AppCompatTextView and Button differ from ImageView, so these
            // conditions fall through.
            ImageView::class.java == TextView::class.java || ImageView::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1)
            ImageView::class.java == Button::class.java -> Button(p1)
            // This is the first comparison that holds in this chain, so invoke(context, 0, 0)
            // returns AppCompatImageView(context, null), the AppCompat variant.
            ImageView::class.java == ImageView::class.java || ImageView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null)
            ImageView::class.java == EditText::class.java || ImageView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null)
            ImageView::class.java == Spinner::class.java -> Spinner(p1)
            ImageView::class.java == ImageButton::class.java || ImageView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null)
            ImageView::class.java == CheckBox::class.java || ImageView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null)
            ImageView::class.java == RadioButton::class.java || ImageView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1)
            ImageView::class.java == RadioGroup::class.java -> RadioGroup(p1)
            ImageView::class.java == CheckedTextView::class.java -> CheckedTextView(p1)
            ImageView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1)
            ImageView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1)
            ImageView::class.java == RatingBar::class.java || ImageView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1)
            ImageView::class.java == SeekBar::class.java || ImageView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null)
            ImageView::class.java == ProgressBar::class.java -> ProgressBar(p1)
            ImageView::class.java == Space::class.java -> Space(p1)
            ImageView::class.java == RecyclerView::class.java -> RecyclerView(p1, null)
            ImageView::class.java == View::class.java -> View(p1)
            ImageView::class.java == Toolbar::class.java -> Toolbar(p1, null)
            ImageView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null)
            // In the unstyled chain the switch entry supplies R.attr.switchStyle itself, because
            // no style argument is available here.
            ImageView::class.java == SwitchCompat::class.java -> SwitchView(p1, R.attr.switchStyle)
            else -> ViewFactory.createDefaultView(ImageView::class.java, p1)
        } as ImageView
    } else {
        // The styled chain keeps the same comparison order. Framework widgets get the
        // four-argument constructor with both p2 and p3. AppCompat widgets, RecyclerView, Toolbar
        // and FloatingActionButton take only p2 and drop p3.
        when {
            // Every constructor in both chains receives a null attribute set, so the styling comes
            // only from p2, p3 and the theme.
            ImageView::class.java == TextView::class.java -> TextView(p1, null, p2, p3)
            ImageView::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1, null, p2)
            ImageView::class.java == Button::class.java -> Button(p1, null, p2, p3)
            // This is the first comparison that holds here, so invoke(context, attr, res) returns
            // the framework ImageView(context, null, attr, res) and not the AppCompat variant
            // picked in the zero case.
            ImageView::class.java == ImageView::class.java -> ImageView(p1, null, p2, p3)
            ImageView::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null, p2)
            ImageView::class.java == EditText::class.java -> EditText(p1, null, p2, p3)
            ImageView::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null, p2)
            ImageView::class.java == Spinner::class.java -> Spinner(p1, null, p2, p3)
            ImageView::class.java == ImageButton::class.java -> ImageButton(p1, null, p2, p3)
            ImageView::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null, p2)
            ImageView::class.java == CheckBox::class.java -> CheckBox(p1, null, p2, p3)
            ImageView::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null, p2)
            ImageView::class.java == RadioButton::class.java -> RadioButton(p1, null, p2, p3)
            ImageView::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1, null, p2)
            ImageView::class.java == CheckedTextView::class.java -> CheckedTextView(p1, null, p2, p3)
            ImageView::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1, null, p2, p3)
            ImageView::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1, null, p2, p3)
            ImageView::class.java == RatingBar::class.java -> RatingBar(p1, null, p2, p3)
            ImageView::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1, null, p2)
            ImageView::class.java == SeekBar::class.java -> SeekBar(p1, null, p2, p3)
            ImageView::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null, p2)
            ImageView::class.java == ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
            ImageView::class.java == Space::class.java -> Space(p1, null, p2, p3)
            ImageView::class.java == RecyclerView::class.java -> RecyclerView(p1, null, p2)
            ImageView::class.java == Toolbar::class.java -> Toolbar(p1, null, p2)
            ImageView::class.java == View::class.java -> View(p1, null, p2, p3)
            ImageView::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
            // Here the switch entry receives p2 as its style, where the unstyled chain passed
            // R.attr.switchStyle.
            ImageView::class.java == SwitchCompat::class.java -> SwitchView(p1, p2)
            // CustomViewFactory appears only in the styled chain and receives p2 alone.
            ImageView::class.java == CustomViewFactory::class.java -> CustomViewFactory(p1, null, p2)
            else -> ViewFactory.createStyledView(ImageView::class.java, p1, p2, p3)
        } as ImageView
    }
}
