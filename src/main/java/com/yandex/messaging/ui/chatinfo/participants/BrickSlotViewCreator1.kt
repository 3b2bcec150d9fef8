/*
 * Builds the view behind a brick slot by comparing BrickSlotView's class against a fixed list of
 * widget classes and calling the matching constructor. The class implements Function3, so its
 * single shared INSTANCE can be passed wherever a (Context, Int, Int) -> View function is
 * expected. The two style values choose between two parallel chains. When both are zero,
 * context-only constructors are used; any other pair uses constructors that take the style values.
 * Every test compares the same pair of constant classes, so each chain settles on its
 * BrickSlotView branch. The result is cast to BrickSlotView and returned as a View.
 */
package com.yandex.messaging.ui.chatinfo.participants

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
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotView
import switchview.SwitchView
import viewdsl.CustomViewFactory

// Creates the view of a brick slot; unknown classes go to the custom view factory.
class BrickSlotViewCreator1 : Function3<Context, Int, Int, View> {
    /**
     * Each call builds a new view, and nothing is cached between calls. The context is used
     * exactly as passed, so any wrapping of it is up to the caller. The caller in ParticipantsUi
     * wraps its context through ContextHelper.wrap before calling.
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): View {
        // Both values must be zero to take the context-only chain; a single nonzero value sends
        // the call to the styled chain. For example, (0, 0) builds BrickSlotView(context), while
        // (0, 5) builds BrickSlotView(context, 0, 5), passing the zero attribute along unchanged.
        // Inside each chain, tests compare class identity only, so a subclass of a listed widget
        // matches none of the earlier branches.
        return if (defStyleAttr == 0 && defStyleRes == 0) {
            (if (BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == AppCompatTextView::class.java) {
                // Platform widgets and their AppCompat counterparts share one test in this chain
                // and always produce the AppCompat widget. For example, a TextView request yields
                // an AppCompatTextView here.
                AppCompatTextView(context)
            } else if (BrickSlotView::class.java == Button::class.java) {
                Button(context)
            } else if (BrickSlotView::class.java == ImageView::class.java || BrickSlotView::class.java == AppCompatImageView::class.java) {
                AppCompatImageView(context, null)
            } else if (BrickSlotView::class.java == EditText::class.java || BrickSlotView::class.java == AppCompatEditText::class.java) {
                AppCompatEditText(context, null)
            } else if (BrickSlotView::class.java == Spinner::class.java) {
                Spinner(context)
            } else if (BrickSlotView::class.java == ImageButton::class.java || BrickSlotView::class.java == AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null)
            } else if (BrickSlotView::class.java == CheckBox::class.java || BrickSlotView::class.java == AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null)
            } else if (BrickSlotView::class.java == RadioButton::class.java || BrickSlotView::class.java == AppCompatRadioButton::class.java) {
                AppCompatRadioButton(context)
            } else if (BrickSlotView::class.java == RadioGroup::class.java) {
                RadioGroup(context)
            } else if (BrickSlotView::class.java == CheckedTextView::class.java) {
                CheckedTextView(context)
            } else if (BrickSlotView::class.java == AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context)
            } else if (BrickSlotView::class.java == MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context)
            } else if (BrickSlotView::class.java == RatingBar::class.java || BrickSlotView::class.java == AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context)
            } else if (BrickSlotView::class.java == SeekBar::class.java || BrickSlotView::class.java == AppCompatSeekBar::class.java) {
                AppCompatSeekBar(context, null)
            } else if (BrickSlotView::class.java == ProgressBar::class.java) {
                ProgressBar(context)
            } else if (BrickSlotView::class.java == Space::class.java) {
                Space(context)
            } else if (BrickSlotView::class.java == BrickSlotView::class.java) {
                // The chain stops here, because BrickSlotView's class equals itself and every
                // earlier test compares it with a different class. The view built here satisfies
                // the cast to BrickSlotView applied to the whole chain.
                BrickSlotView(context)
            } else if (BrickSlotView::class.java == RecyclerView::class.java) {
                RecyclerView(context, null)
            } else if (BrickSlotView::class.java == View::class.java) {
                View(context)
            } else if (BrickSlotView::class.java == Toolbar::class.java) {
                Toolbar(context, null)
            } else if (BrickSlotView::class.java == FloatingActionButton::class.java) {
                FloatingActionButton(context, null)
            } else if (BrickSlotView::class.java == SwitchCompat::class.java) {
                // Unlike the styled chain, this path hands SwitchView a fixed attribute from the
                // passport resources instead of 0.
                SwitchView(context, com.yandex.passport.R.attr.switchStyle)
            } else {
                // This fallback runs only when no branch matches. It receives the class and the
                // context but no style values.
                CustomViewFactory.createView(BrickSlotView::class.java, context)
            }) as BrickSlotView
        } else {
            (if (BrickSlotView::class.java == TextView::class.java) {
                // Platform widgets in this chain receive both style values through their
                // four-argument constructors. The AppCompat widgets, RecyclerView, Toolbar,
                // FloatingActionButton and SwitchView receive only defStyleAttr, so defStyleRes
                // never reaches them.
                TextView(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatTextView::class.java) {
                AppCompatTextView(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == Button::class.java) {
                Button(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == ImageView::class.java) {
                ImageView(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatImageView::class.java) {
                AppCompatImageView(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == EditText::class.java) {
                EditText(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatEditText::class.java) {
                AppCompatEditText(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == Spinner::class.java) {
                Spinner(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == ImageButton::class.java) {
                ImageButton(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == CheckBox::class.java) {
                CheckBox(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == RadioButton::class.java) {
                RadioButton(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatRadioButton::class.java) {
                AppCompatRadioButton(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == CheckedTextView::class.java) {
                CheckedTextView(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == RatingBar::class.java) {
                RatingBar(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == SeekBar::class.java) {
                SeekBar(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == AppCompatSeekBar::class.java) {
                AppCompatSeekBar(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == ProgressBar::class.java) {
                ProgressBar(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == Space::class.java) {
                Space(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == BrickSlotView::class.java) {
                // This is where the styled chain stops, with BrickSlotView given the context and
                // both style values but no attribute set.
                BrickSlotView(context, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == RecyclerView::class.java) {
                RecyclerView(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == Toolbar::class.java) {
                Toolbar(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == View::class.java) {
                View(context, null, defStyleAttr, defStyleRes)
            } else if (BrickSlotView::class.java == FloatingActionButton::class.java) {
                FloatingActionButton(context, null, defStyleAttr)
            } else if (BrickSlotView::class.java == SwitchCompat::class.java) {
                // SwitchView gets the caller's defStyleAttr in place of the fixed attribute used
                // in the zero-style chain.
                SwitchView(context, defStyleAttr)
            } else {
                // This fallback forwards both style values along with the class and the context.
                CustomViewFactory.createView(BrickSlotView::class.java, context, defStyleAttr, defStyleRes)
            }) as BrickSlotView
        }
    }
    companion object {
        @JvmField
        val INSTANCE = BrickSlotViewCreator1()
    }
}
