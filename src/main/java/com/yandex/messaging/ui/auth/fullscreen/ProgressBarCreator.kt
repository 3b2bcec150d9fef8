/*
 * Creates a ProgressBar from a Context and two integer style values without inflating XML. The
 * single method compares a class reference, set to ProgressBar, against a table of widget types
 * and calls the constructor listed for the match. If nothing matches, it falls back to
 * CustomViewFactory with the same arguments. Two mirrored tables are chosen by whether both
 * integers are zero: the zero table uses the shortest constructors, and the other forwards the
 * integers. Each table's result is cast to ProgressBar before it is returned, and nothing is kept
 * between calls.
 */
package com.yandex.messaging.ui.auth.fullscreen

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
import viewdsl.CustomViewFactory
import switchview.SwitchView

/**
 * A Kotlin object, so every caller shares one instance; it has no fields, so calls need no
 * ordering or setup.
 */
object ProgressBarCreator {
    /**
     * attrs is passed where platform view constructors take a default style attribute, and
     * defStyle where they take a default style resource; no call in this method passes an
     * AttributeSet, and null is given where one is expected.
     */
    fun createView(context: Context, attrs: Int, defStyle: Int): ProgressBar {
        // Matching uses === on Class objects, so only the exact class in an entry matches; a
        // subclass of a listed widget would not hit its parent's entry.
        val clazz: Class<*> = ProgressBar::class.java

        // Without an attribute or a style, several platform widgets are created as their AppCompat variants
        if (attrs == 0 && defStyle == 0) {
            // Entered only when both integers are 0; for example, attrs 0 with a non-zero defStyle
            // goes to the other table. The when result is cast with as, so a created view that is
            // not a ProgressBar throws ClassCastException.
            return when {
                clazz === TextView::class.java -> AppCompatTextView(context)
                clazz === AppCompatTextView::class.java -> AppCompatTextView(context)
                clazz === Button::class.java -> Button(context)
                clazz === ImageView::class.java -> AppCompatImageView(context, null)
                clazz === AppCompatImageView::class.java -> AppCompatImageView(context, null)
                clazz === EditText::class.java -> AppCompatEditText(context, null)
                clazz === AppCompatEditText::class.java -> AppCompatEditText(context, null)
                clazz === Spinner::class.java -> Spinner(context)
                clazz === ImageButton::class.java -> AppCompatImageButton(context, null)
                clazz === AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
                clazz === CheckBox::class.java -> AppCompatCheckBox(context, null)
                clazz === AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
                clazz === RadioButton::class.java -> AppCompatRadioButton(context)
                clazz === AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
                clazz === RadioGroup::class.java -> RadioGroup(context)
                clazz === CheckedTextView::class.java -> CheckedTextView(context)
                clazz === AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
                clazz === MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
                clazz === RatingBar::class.java -> AppCompatRatingBar(context)
                clazz === AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
                clazz === SeekBar::class.java -> AppCompatSeekBar(context, null)
                clazz === AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null)
                // With clazz set to ProgressBar this is the entry that matches, and the
                // one-argument constructor leaves the look to the theme's default progress bar
                // style.
                clazz === ProgressBar::class.java -> ProgressBar(context)
                clazz === Space::class.java -> Space(context)
                clazz === BrickSlotView::class.java -> BrickSlotView(context)
                clazz === RecyclerView::class.java -> RecyclerView(context, null)
                clazz === View::class.java -> View(context)
                clazz === Toolbar::class.java -> Toolbar(context, null)
                clazz === FloatingActionButton::class.java -> FloatingActionButton(context, null)
                // This entry builds a SwitchView rather than a SwitchCompat, passing
                // R.attr.switchStyle from the imported R in the position the other table fills
                // with attrs.
                clazz === SwitchCompat::class.java -> SwitchView(context, R.attr.switchStyle)
                else -> CustomViewFactory.createView(ProgressBar::class.java, context)
            } as ProgressBar
        } else {
            // Entered when attrs or defStyle is non-zero. Platform widgets get both values, while
            // AppCompat widgets, RecyclerView, Toolbar and FloatingActionButton take only three
            // arguments, so defStyle is dropped for them.
            return when {
                clazz === TextView::class.java -> TextView(context, null, attrs, defStyle)
                clazz === AppCompatTextView::class.java -> AppCompatTextView(context, null, attrs)
                clazz === Button::class.java -> Button(context, null, attrs, defStyle)
                clazz === ImageView::class.java -> ImageView(context, null, attrs, defStyle)
                clazz === AppCompatImageView::class.java -> AppCompatImageView(context, null, attrs)
                clazz === EditText::class.java -> EditText(context, null, attrs, defStyle)
                clazz === AppCompatEditText::class.java -> AppCompatEditText(context, null, attrs)
                clazz === Spinner::class.java -> Spinner(context, null, attrs, defStyle)
                clazz === ImageButton::class.java -> ImageButton(context, null, attrs, defStyle)
                clazz === AppCompatImageButton::class.java -> AppCompatImageButton(context, null, attrs)
                clazz === CheckBox::class.java -> CheckBox(context, null, attrs, defStyle)
                clazz === AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, attrs)
                clazz === RadioButton::class.java -> RadioButton(context, null, attrs, defStyle)
                clazz === AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, attrs)
                clazz === CheckedTextView::class.java -> CheckedTextView(context, null, attrs, defStyle)
                clazz === AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, attrs, defStyle)
                clazz === MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, attrs, defStyle)
                clazz === RatingBar::class.java -> RatingBar(context, null, attrs, defStyle)
                clazz === AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, attrs)
                clazz === SeekBar::class.java -> SeekBar(context, null, attrs, defStyle)
                clazz === AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, attrs)
                // Under the platform's style resolution, defStyle is applied only when attrs is 0
                // or names an attribute the theme does not define; with attrs 0 and defStyle
                // non-zero, the bar is styled straight from defStyle.
                clazz === ProgressBar::class.java -> ProgressBar(context, null, attrs, defStyle)
                clazz === Space::class.java -> Space(context, null, attrs, defStyle)
                clazz === BrickSlotView::class.java -> BrickSlotView(context, attrs, defStyle)
                clazz === RecyclerView::class.java -> RecyclerView(context, null, attrs)
                clazz === Toolbar::class.java -> Toolbar(context, null, attrs)
                clazz === View::class.java -> View(context, null, attrs, defStyle)
                clazz === FloatingActionButton::class.java -> FloatingActionButton(context, null, attrs)
                // SwitchView gets attrs alone here, so a non-zero defStyle has no effect on it.
                clazz === SwitchCompat::class.java -> SwitchView(context, attrs)
                else -> CustomViewFactory.createView(ProgressBar::class.java, context, attrs, defStyle)
            } as ProgressBar
        }
    }
}
