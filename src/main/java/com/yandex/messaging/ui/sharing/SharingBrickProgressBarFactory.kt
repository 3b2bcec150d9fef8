/*
 * Builds a ProgressBar from a context and a pair of default style values, as a function value
 * whose declared type returns any View. invoke first picks one of two chains by whether both style
 * values are zero. Each chain tests ProgressBar against a fixed list of widget classes in order
 * and builds the first match with the constructor arguments that class takes; if none matches, it
 * hands the class to CustomViewFactory.createView. The chosen view is cast to ProgressBar on
 * return. The object keeps no state, so the one instance serves every call.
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
import switchview.SwitchView
import viewdsl.CustomViewFactory

/**
 * Implementing the Kotlin function type lets this object be passed wherever a (Context, Int, Int)
 * -> View factory is expected, and be called like a function. The override narrows the return type
 * to ProgressBar, which Kotlin allows because a function's return type is covariant. Callers
 * holding it through the function type still see only View.
 */
object SharingBrickProgressBarFactory: (Context, Int, Int) -> View {

    /**
     * ctx goes to whichever constructor runs. defStyleAttr and defStyleRes have the usual View
     * meaning: a theme attribute and a style resource that supply default attribute values, with
     * zero meaning none. No AttributeSet is taken, so the constructors below that accept one are
     * given null.
     */
    override fun invoke(ctx: Context, defStyleAttr: Int, defStyleRes: Int): ProgressBar {
        // The short constructor forms run only when both values are zero. If either is set, for
        // example a nonzero defStyleAttr with defStyleRes zero, control goes to the second chain,
        // which passes the values through so that neither is dropped.
        if (defStyleAttr == 0 && defStyleRes == 0) {
            // Each test compares Class objects with ===, so it matches only the exact class and
            // never a subclass. ProgressBar here is android.widget.ProgressBar by import, so the
            // test against android.widget.ProgressBar::class.java holds and returns
            // android.widget.ProgressBar(ctx), whose one-argument form takes the theme's default
            // progress bar style. In this chain several platform classes map to AppCompat
            // versions, such as TextView to AppCompatTextView, and SwitchCompat maps to
            // SwitchView. The chain's static type is a common supertype of all its branches, which
            // is why the cast to ProgressBar is needed to match the declared return type.
            return (if (ProgressBar::class.java === TextView::class.java ||
                ProgressBar::class.java === AppCompatTextView::class.java
            ) AppCompatTextView(ctx)
            else if (ProgressBar::class.java === Button::class.java) Button(
                ctx
            )
            else if (ProgressBar::class.java === ImageView::class.java ||
                ProgressBar::class.java === AppCompatImageView::class.java
            ) AppCompatImageView(ctx, null)
            else if (ProgressBar::class.java === EditText::class.java ||
                ProgressBar::class.java === AppCompatEditText::class.java
            ) AppCompatEditText(ctx, null)
            else if (ProgressBar::class.java === Spinner::class.java) Spinner(
                ctx
            )
            else if (ProgressBar::class.java === ImageButton::class.java ||
                ProgressBar::class.java === AppCompatImageButton::class.java
            ) AppCompatImageButton(ctx, null)
            else if (ProgressBar::class.java === CheckBox::class.java ||
                ProgressBar::class.java === AppCompatCheckBox::class.java
            ) AppCompatCheckBox(ctx, null)
            else if (ProgressBar::class.java === RadioButton::class.java ||
                ProgressBar::class.java === AppCompatRadioButton::class.java
            ) AppCompatRadioButton(ctx)
            else if (ProgressBar::class.java === RadioGroup::class.java) RadioGroup(
                ctx
            )
            else if (ProgressBar::class.java === CheckedTextView::class.java) CheckedTextView(
                ctx
            )
            else if (ProgressBar::class.java === AutoCompleteTextView::class.java)
                AutoCompleteTextView(ctx)
            else if (ProgressBar::class.java === MultiAutoCompleteTextView::class.java)
                MultiAutoCompleteTextView(ctx)
            else if (ProgressBar::class.java === RatingBar::class.java ||
                ProgressBar::class.java === AppCompatRatingBar::class.java
            ) AppCompatRatingBar(ctx)
            else if (ProgressBar::class.java === SeekBar::class.java ||
                ProgressBar::class.java === AppCompatSeekBar::class.java
            ) AppCompatSeekBar(ctx, null)
            else if (ProgressBar::class.java === android.widget.ProgressBar::class.java)
                android.widget.ProgressBar(ctx)
            else if (ProgressBar::class.java === Space::class.java) Space(
                ctx
            )
            else if (ProgressBar::class.java === BrickSlotView::class.java) BrickSlotView(
                ctx
            )
            else if (ProgressBar::class.java === RecyclerView::class.java) RecyclerView(
                ctx,
                null
            )
            else if (ProgressBar::class.java === View::class.java) View(
                ctx
            )
            else if (ProgressBar::class.java === Toolbar::class.java)
                Toolbar(ctx, null)
            else if (ProgressBar::class.java === FloatingActionButton::class.java)
                FloatingActionButton(ctx, null)
            else if (ProgressBar::class.java === SwitchCompat::class.java)
                SwitchView(ctx, com.yandex.passport.R.attr.switchStyle)
            else CustomViewFactory.createView(
                ProgressBar::class.java,
                ctx
            )) as ProgressBar
        } else {
            // The same class tests run here, but platform and AppCompat classes are split so that
            // each gets a constructor it actually has. Platform widgets such as TextView and
            // ProgressBar get the four-argument form with null attributes, defStyleAttr and
            // defStyleRes. AppCompat classes, RecyclerView, Toolbar and FloatingActionButton get
            // the three-argument form, which has no style resource parameter, so defStyleRes never
            // reaches them. For ProgressBar the match yields android.widget.ProgressBar(ctx, null,
            // defStyleAttr, defStyleRes). Since no AttributeSet is given, its attributes come only
            // from those two values and the theme.
            return (if (ProgressBar::class.java === TextView::class.java) TextView(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatTextView::class.java) AppCompatTextView(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === Button::class.java) Button(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === ImageView::class.java) ImageView(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatImageView::class.java) AppCompatImageView(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === EditText::class.java) EditText(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatEditText::class.java) AppCompatEditText(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === Spinner::class.java) Spinner(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === ImageButton::class.java) ImageButton(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatImageButton::class.java) AppCompatImageButton(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === CheckBox::class.java) CheckBox(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatCheckBox::class.java) AppCompatCheckBox(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === RadioButton::class.java) RadioButton(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatRadioButton::class.java) AppCompatRadioButton(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === CheckedTextView::class.java) CheckedTextView(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AutoCompleteTextView::class.java) AutoCompleteTextView(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === MultiAutoCompleteTextView::class.java) MultiAutoCompleteTextView(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === RatingBar::class.java) RatingBar(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatRatingBar::class.java) AppCompatRatingBar(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === SeekBar::class.java) SeekBar(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === AppCompatSeekBar::class.java) AppCompatSeekBar(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === android.widget.ProgressBar::class.java) android.widget.ProgressBar(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === Space::class.java) Space(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === BrickSlotView::class.java) BrickSlotView(
                ctx,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === RecyclerView::class.java) RecyclerView(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === Toolbar::class.java) Toolbar(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === View::class.java) View(
                ctx,
                null,
                defStyleAttr,
                defStyleRes
            ) else if (ProgressBar::class.java === FloatingActionButton::class.java) FloatingActionButton(
                ctx,
                null,
                defStyleAttr
            ) else if (ProgressBar::class.java === SwitchCompat::class.java) SwitchView(
                ctx,
                defStyleAttr
            ) else CustomViewFactory.createView(
                ProgressBar::class.java,
                ctx,
                defStyleAttr,
                defStyleRes
            )) as ProgressBar
        }
    }
}
