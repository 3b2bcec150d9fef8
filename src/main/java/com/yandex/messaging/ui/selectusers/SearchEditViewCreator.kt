/*
 * Produces a SearchEditText from a context and two style values, exposed as a (Context, Int, Int)
 * function through invoke. A zero pair selects plain constructors, and any other pair selects
 * style-taking ones. The class looked up is always SearchEditText, which neither table lists.
 * Every call therefore ends in CustomViewFactory.createView, and the result is cast to
 * SearchEditText.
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
import com.yandex.bricks.BrickSlotView
import com.yandex.messaging.views.SearchEditText

import switchview.SwitchView

import viewdsl.CustomViewFactory

// Creates the view by its class; unknown classes go to the custom view factory
object SearchEditViewCreator : (Context, Int, Int) -> SearchEditText {

    /**
     * p1 is the context, p2 the default style attribute and p3 the default style resource. A
     * factory result that is not a SearchEditText makes the cast on return throw
     * ClassCastException.
     */
    override fun invoke(p1: Context, p2: Int, p3: Int): SearchEditText {
        // when compares by exact Class equality, so a subclass of EditText or AppCompatEditText
        // does not hit their branches and goes to the factory.
        val viewClass: Class<*> = SearchEditText::class.java
        // Both values must be 0 for the plain table; (0, style) already counts as styled.
        return if (p2 == 0 && p3 == 0) {
            when (viewClass) {
                // Framework widgets and their AppCompat counterparts share a branch here, and both
                // produce the AppCompat type.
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
                // SwitchCompat is answered with SwitchView and the passport switchStyle attribute.
                SwitchCompat::class.java -> SwitchView(p1, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(SearchEditText::class.java, p1)
            } as SearchEditText
        } else {
            // Framework and AppCompat widgets are split into separate branches because they take
            // different style constructors.
            when (viewClass) {
                TextView::class.java -> TextView(p1, null, p2, p3)
                // AppCompat constructors only take p2, so p3 is dropped: (0, style) builds an
                // AppCompatTextView with no default style.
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
                // BrickSlotView gets both style values directly after the context, without an
                // attribute set.
                BrickSlotView::class.java -> BrickSlotView(p1, p2, p3)
                // RecyclerView, Toolbar and FloatingActionButton also use p2 alone, ignoring p3.
                RecyclerView::class.java -> RecyclerView(p1, null, p2)
                Toolbar::class.java -> Toolbar(p1, null, p2)
                View::class.java -> View(p1, null, p2, p3)
                FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
                // SwitchView receives p2 where the plain table passes the switchStyle attribute.
                SwitchCompat::class.java -> SwitchView(p1, p2)
                else -> CustomViewFactory.createView(SearchEditText::class.java, p1, p2, p3)
            } as SearchEditText
        }
    }
}
