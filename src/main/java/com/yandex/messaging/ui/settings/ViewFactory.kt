/*
 * Builds a View from a Context and an optional default style, as a stateless function object of
 * type (Context, Int, Int) -> View. The class to build is fixed to View and matched against one of
 * two class-to-constructor tables. One table handles the unstyled case and the other forwards the
 * style arguments. The declared result type is View itself, so unlike the RadioButton and TextView
 * variants, the result is returned without a cast.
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


import viewdsl.CustomViewFactory
import switchview.SwitchView

/** Creates a plain [View]; the styled constructors are used only when a style is given. */
object ViewFactory : (Context, Int, Int) -> View {
    /**
     * Zero in both defStyleAttr and defStyleRes means no default style. The framework and
     * AppCompat constructors get a null attribute set or none at all.
     */
    override fun invoke(
        context: Context, defStyleAttr: Int,
        defStyleRes: Int
    ): View {
        // With the class fixed to View, the unstyled table returns View(context) and the styled
        // table returns View(context, null, defStyleAttr, defStyleRes).
        val viewClass: Class<*> = View::class.java
        // Only both values being zero counts as unstyled. For example, (context, 0, 0) gives
        // View(context), while defStyleAttr 0 with a nonzero defStyleRes goes to the styled table
        // so that the resource is applied.
        return if (defStyleAttr == 0 && defStyleRes == 0) {
            when (viewClass) {
                // In the unstyled table, a framework class and its AppCompat counterpart share an
                // arm and both yield the AppCompat widget.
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
                // This is the arm taken when unstyled. The one-argument View constructor is given
                // no attributes and no default style.
                View::class.java -> View(context)
                Toolbar::class.java -> Toolbar(context, null)
                FloatingActionButton::class.java -> FloatingActionButton(context, null)
                // SwitchCompat maps to SwitchView, which is given the attribute from
                // com.yandex.passport.R as its style attribute although no style was requested.
                SwitchCompat::class.java -> SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                else -> CustomViewFactory.createView(View::class.java, context)
            }
        } else {
            when (viewClass) {
                // In the styled table, framework and AppCompat classes have separate arms because
                // AppCompat constructors take only defStyleAttr. As a result, defStyleRes reaches
                // only the framework four-argument constructors.
                TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
                AppCompatTextView::class.java -> AppCompatTextView(context, null, defStyleAttr)
                Button::class.java -> Button(context, null, defStyleAttr, defStyleRes)
                ImageView::class.java -> ImageView(context, null, defStyleAttr, defStyleRes)
                AppCompatImageView::class.java -> AppCompatImageView(context, null, defStyleAttr)
                EditText::class.java -> EditText(context, null, defStyleAttr, defStyleRes)
                AppCompatEditText::class.java -> AppCompatEditText(context, null, defStyleAttr)
                Spinner::class.java -> Spinner(context, null, defStyleAttr, defStyleRes)
                ImageButton::class.java -> ImageButton(context, null, defStyleAttr, defStyleRes)
                AppCompatImageButton::class.java -> AppCompatImageButton(context, null, defStyleAttr)
                CheckBox::class.java -> CheckBox(context, null, defStyleAttr, defStyleRes)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, defStyleAttr)
                RadioButton::class.java -> RadioButton(context, null, defStyleAttr, defStyleRes)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, defStyleAttr)
                CheckedTextView::class.java -> CheckedTextView(context, null, defStyleAttr, defStyleRes)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                RatingBar::class.java -> RatingBar(context, null, defStyleAttr, defStyleRes)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, defStyleAttr)
                SeekBar::class.java -> SeekBar(context, null, defStyleAttr, defStyleRes)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, defStyleAttr)
                ProgressBar::class.java -> ProgressBar(context, null, defStyleAttr, defStyleRes)
                Space::class.java -> Space(context, null, defStyleAttr, defStyleRes)
                BrickSlotView::class.java -> BrickSlotView(context, defStyleAttr, defStyleRes)
                RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
                Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
                // This is the arm taken when styled; it passes both style values to the
                // four-argument View constructor.
                View::class.java -> View(context, null, defStyleAttr, defStyleRes)
                FloatingActionButton::class.java -> FloatingActionButton(context, null, defStyleAttr)
                // SwitchView receives only defStyleAttr; defStyleRes is not forwarded.
                SwitchCompat::class.java -> SwitchView(context, defStyleAttr)
                else -> CustomViewFactory.createView(View::class.java, context, defStyleAttr, defStyleRes)
            }
        }
    }
}
