/*
 * Builds a TextView from a context and two integer style arguments, choosing between a default
 * constructor and a styled one. invoke first checks whether both integers are zero. It then walks
 * a chain of class-identity tests that compare TextView with each supported widget class, calling
 * the matching constructor and falling back to CustomViewFactory when nothing matches. Whatever
 * view the chain yields is cast to TextView before it is returned.
 */
package com.yandex.messaging.input.voice.reply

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
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.passport.R
import switchview.SwitchView
import viewdsl.CustomViewFactory
import androidx.appcompat.widget.SwitchCompat

/**
 * Implemented as a Function3 so the object itself can be passed wherever a (Context, Int, Int) ->
 * TextView function is expected; it holds no state between calls.
 */
internal object TextViewFactory : Function3<Context, Int, Int, TextView> {
    /**
     * attrs and defStyleAttr are integer style identifiers rather than an AttributeSet, so most
     * constructors below receive null in the AttributeSet position.
     */
    override fun invoke(context: Context, attrs: Int, defStyleAttr: Int): TextView {
        // Zero for both arguments selects the default constructors, and any nonzero value selects
        // the styled branch; the result of the whole if-chain is cast to TextView at the end.
        return (if (attrs == 0 && defStyleAttr == 0) {
            // The compared class is TextView itself, so this first test always holds and the
            // default path yields an AppCompatTextView built from the context alone.
            if (TextView::class.java === TextView::class.java || TextView::class.java === AppCompatTextView::class.java) {
                AppCompatTextView(context)
            } else if (TextView::class.java === Button::class.java) {
                Button(context)
            } else if (TextView::class.java === ImageView::class.java || TextView::class.java === AppCompatImageView::class.java) {
                AppCompatImageView(context, null)
            } else if (TextView::class.java === EditText::class.java || TextView::class.java === AppCompatEditText::class.java) {
                AppCompatEditText(context, null)
            } else if (TextView::class.java === Spinner::class.java) {
                Spinner(context)
            } else if (TextView::class.java === ImageButton::class.java || TextView::class.java === AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null)
            } else if (TextView::class.java === CheckBox::class.java || TextView::class.java === AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null)
            } else if (TextView::class.java === RadioButton::class.java || TextView::class.java === AppCompatRadioButton::class.java) {
                AppCompatRadioButton(context)
            } else if (TextView::class.java === RadioGroup::class.java) {
                RadioGroup(context)
            } else if (TextView::class.java === CheckedTextView::class.java) {
                CheckedTextView(context)
            } else if (TextView::class.java === AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context)
            } else if (TextView::class.java === MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context)
            } else if (TextView::class.java === RatingBar::class.java || TextView::class.java === AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context)
            } else if (TextView::class.java === SeekBar::class.java || TextView::class.java === AppCompatSeekBar::class.java) {
                AppCompatSeekBar(context, null)
            } else if (TextView::class.java === ProgressBar::class.java) {
                ProgressBar(context)
            } else if (TextView::class.java === Space::class.java) {
                Space(context)
            } else if (TextView::class.java === com.yandex.bricks.BrickSlotView::class.java) {
                com.yandex.bricks.BrickSlotView(context)
            } else if (TextView::class.java === RecyclerView::class.java) {
                RecyclerView(context, null)
            } else if (TextView::class.java === View::class.java) {
                View(context)
            } else if (TextView::class.java === Toolbar::class.java) {
                Toolbar(context, null)
            } else if (TextView::class.java === FloatingActionButton::class.java) {
                FloatingActionButton(context, null)
            } else if (TextView::class.java === SwitchCompat::class.java) {
                // A SwitchCompat match produces a SwitchView instead, given the switchStyle
                // attribute from the imported R as its style.
                SwitchView(context, R.attr.switchStyle)
            } else {
                // Classes not listed in the chain are handed to CustomViewFactory with only the
                // context.
                CustomViewFactory.createView(TextView::class.java, context)
            }
        } else if (TextView::class.java === TextView::class.java) {
            // In the Android View constructor order, the Int named attrs lands in the defStyleAttr
            // position and defStyleAttr lands in the defStyleRes position; for example, arguments
            // (0, 5) give defStyleAttr 0 and defStyleRes 5.
            TextView(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatTextView::class.java) {
            // These AppCompat calls take three arguments, so only attrs is passed, as the style
            // attribute, and defStyleAttr is dropped.
            AppCompatTextView(context, null, attrs)
        } else if (TextView::class.java === Button::class.java) {
            // Framework widgets in this branch get the same four-argument form as TextView, with
            // null as the AttributeSet.
            Button(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === ImageView::class.java) {
            ImageView(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatImageView::class.java) {
            AppCompatImageView(context, null, attrs)
        } else if (TextView::class.java === EditText::class.java) {
            EditText(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatEditText::class.java) {
            AppCompatEditText(context, null, attrs)
        } else if (TextView::class.java === Spinner::class.java) {
            Spinner(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === ImageButton::class.java) {
            ImageButton(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatImageButton::class.java) {
            AppCompatImageButton(context, null, attrs)
        } else if (TextView::class.java === CheckBox::class.java) {
            CheckBox(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatCheckBox::class.java) {
            AppCompatCheckBox(context, null, attrs)
        } else if (TextView::class.java === RadioButton::class.java) {
            RadioButton(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatRadioButton::class.java) {
            AppCompatRadioButton(context, null, attrs)
        } else if (TextView::class.java === CheckedTextView::class.java) {
            CheckedTextView(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AutoCompleteTextView::class.java) {
            AutoCompleteTextView(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === MultiAutoCompleteTextView::class.java) {
            MultiAutoCompleteTextView(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === RatingBar::class.java) {
            RatingBar(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatRatingBar::class.java) {
            AppCompatRatingBar(context, null, attrs)
        } else if (TextView::class.java === SeekBar::class.java) {
            SeekBar(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === AppCompatSeekBar::class.java) {
            AppCompatSeekBar(context, null, attrs)
        } else if (TextView::class.java === ProgressBar::class.java) {
            ProgressBar(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === Space::class.java) {
            Space(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === com.yandex.bricks.BrickSlotView::class.java) {
            // This is the only call in the chain that passes both integers straight after the
            // context, with no null AttributeSet in between.
            com.yandex.bricks.BrickSlotView(context, attrs, defStyleAttr)
        } else if (TextView::class.java === RecyclerView::class.java) {
            RecyclerView(context, null, attrs)
        } else if (TextView::class.java === Toolbar::class.java) {
            Toolbar(context, null, attrs)
        } else if (TextView::class.java === View::class.java) {
            View(context, null, attrs, defStyleAttr)
        } else if (TextView::class.java === FloatingActionButton::class.java) {
            FloatingActionButton(context, null, attrs)
        } else if (TextView::class.java === SwitchCompat::class.java) {
            // SwitchView receives only attrs as its second argument; defStyleAttr is not used for
            // it.
            SwitchView(context, attrs)
        } else {
            // Unlisted classes go to CustomViewFactory together with both style integers.
            CustomViewFactory.createView(TextView::class.java, context, attrs, defStyleAttr)
        }) as TextView
    }
}
