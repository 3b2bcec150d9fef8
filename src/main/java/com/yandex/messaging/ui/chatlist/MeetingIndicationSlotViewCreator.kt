/*
 * Creates the view that backs the chat list's meeting indication slot, as a function object
 * ChatListUi invokes with a context and two style values. invoke picks the unstyled chain when
 * both values are zero and the styled chain otherwise, then tests BrickSlotView against a series
 * of classes in order; the first equal class selects the constructor. Since BrickSlotView is
 * compared with itself in its own branch, that branch is the one reached in each chain, giving
 * BrickSlotView(context) or BrickSlotView(context, defStyleAttr, defStyleRes). The result is cast
 * back to BrickSlotView from the chain's common View type.
 */
package com.yandex.messaging.ui.chatlist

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
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.yandex.bricks.BrickSlotView
import switchview.SwitchView
import viewdsl.CustomViewFactory

// Creates the meeting indication slot view; style attribute and resource are passed on only when one of them is set.
object MeetingIndicationSlotViewCreator : (Context, Int, Int) -> BrickSlotView {
    /**
     * Zero in either style value stands for none. Example: ChatListUi calls this with 0 and 0,
     * which gives BrickSlotView(context); attribute 0 with a nonzero resource takes the styled
     * chain and gives BrickSlotView(context, 0, res).
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): BrickSlotView {
        // Only the pair 0 and 0 takes the unstyled chain; any other pair, including one with a
        // single nonzero value, passes both values to the styled constructors.
        return (if (defStyleAttr == 0 && defStyleRes == 0) {
                    // The first test that holds ends the chain, so order counts wherever two tests
                    // could both be true. Platform and AppCompat names share branches here, and
                    // either yields the AppCompat widget.
                    if (BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        androidx.appcompat.widget.AppCompatTextView(context)
                    } else if (BrickSlotView::class.java == Button::class.java) {
                        // A Button request yields the platform Button, breaking the AppCompat
                        // pattern of its neighbours.
                        android.widget.Button(context)
                    } else if (BrickSlotView::class.java == ImageView::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatImageView::class.java) {
                        androidx.appcompat.widget.AppCompatImageView(context, null)
                    } else if (BrickSlotView::class.java == EditText::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatEditText::class.java) {
                        androidx.appcompat.widget.AppCompatEditText(context, null)
                    } else if (BrickSlotView::class.java == Spinner::class.java) {
                        Spinner(context)
                    } else if (BrickSlotView::class.java == ImageButton::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatImageButton::class.java) {
                        androidx.appcompat.widget.AppCompatImageButton(context, null)
                    } else if (BrickSlotView::class.java == CheckBox::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatCheckBox::class.java) {
                        androidx.appcompat.widget.AppCompatCheckBox(context, null)
                    } else if (BrickSlotView::class.java == RadioButton::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatRadioButton::class.java) {
                        androidx.appcompat.widget.AppCompatRadioButton(context)
                    } else if (BrickSlotView::class.java == RadioGroup::class.java) {
                        RadioGroup(context)
                    } else if (BrickSlotView::class.java == CheckedTextView::class.java) {
                        CheckedTextView(context)
                    } else if (BrickSlotView::class.java == AutoCompleteTextView::class.java) {
                        AutoCompleteTextView(context)
                    } else if (BrickSlotView::class.java == MultiAutoCompleteTextView::class.java) {
                        MultiAutoCompleteTextView(context)
                    } else if (BrickSlotView::class.java == RatingBar::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatRatingBar::class.java) {
                        androidx.appcompat.widget.AppCompatRatingBar(context)
                    } else if (BrickSlotView::class.java == SeekBar::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatSeekBar::class.java) {
                        androidx.appcompat.widget.AppCompatSeekBar(context, null)
                    } else if (BrickSlotView::class.java == ProgressBar::class.java) {
                        ProgressBar(context)
                    } else if (BrickSlotView::class.java == Space::class.java) {
                        Space(context)
                    } else if (BrickSlotView::class.java == BrickSlotView::class.java) {
                        // Only the context is passed, so the slot view starts from the defaults of
                        // its one-argument constructor.
                        BrickSlotView(context)
                    } else if (BrickSlotView::class.java == RecyclerView::class.java) {
                        androidx.recyclerview.widget.RecyclerView(context, null)
                    } else if (BrickSlotView::class.java == View::class.java) {
                        View(context)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null)
                    } else if (BrickSlotView::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null)
                    } else if (BrickSlotView::class.java == SwitchCompat::class.java) {
                        // SwitchCompat maps to SwitchView with a fixed switch style attribute from
                        // another package's resources, ignoring the arguments.
                        SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                    } else {
                        // Unnamed classes go to CustomViewFactory with the class and the context,
                        // and its result still has to pass the closing BrickSlotView cast.
                        CustomViewFactory.createView(BrickSlotView::class.java, context)
                    }
                } else {
                    // In the styled chain platform and AppCompat classes are split apart: platform
                    // widgets receive both style values through four-argument constructors, and
                    // AppCompat widgets receive the attribute through three-argument ones.
                    if (BrickSlotView::class.java == TextView::class.java) {
                        // Here TextView stays the platform TextView; only the unstyled chain
                        // substitutes AppCompatTextView.
                        TextView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        // The AppCompat constructor takes the attribute alone, so defStyleRes goes
                        // unused on this and the other AppCompat branches.
                        androidx.appcompat.widget.AppCompatTextView(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == Button::class.java) {
                        android.widget.Button(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == ImageView::class.java) {
                        ImageView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatImageView::class.java) {
                        androidx.appcompat.widget.AppCompatImageView(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == EditText::class.java) {
                        EditText(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatEditText::class.java) {
                        androidx.appcompat.widget.AppCompatEditText(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == Spinner::class.java) {
                        Spinner(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == ImageButton::class.java) {
                        ImageButton(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatImageButton::class.java) {
                        androidx.appcompat.widget.AppCompatImageButton(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == CheckBox::class.java) {
                        CheckBox(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatCheckBox::class.java) {
                        androidx.appcompat.widget.AppCompatCheckBox(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == RadioButton::class.java) {
                        RadioButton(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatRadioButton::class.java) {
                        androidx.appcompat.widget.AppCompatRadioButton(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == CheckedTextView::class.java) {
                        CheckedTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == AutoCompleteTextView::class.java) {
                        AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == MultiAutoCompleteTextView::class.java) {
                        MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == RatingBar::class.java) {
                        RatingBar(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatRatingBar::class.java) {
                        androidx.appcompat.widget.AppCompatRatingBar(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == SeekBar::class.java) {
                        SeekBar(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatSeekBar::class.java) {
                        androidx.appcompat.widget.AppCompatSeekBar(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == ProgressBar::class.java) {
                        ProgressBar(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == Space::class.java) {
                        Space(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == BrickSlotView::class.java) {
                        // This self-comparison holds as in the unstyled chain, so the styled
                        // result is a BrickSlotView receiving both style values unchanged.
                        BrickSlotView(context, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == RecyclerView::class.java) {
                        // RecyclerView, Toolbar and FloatingActionButton are built with the
                        // attribute only, in the same way as the AppCompat branches.
                        androidx.recyclerview.widget.RecyclerView(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == View::class.java) {
                        View(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == SwitchCompat::class.java) {
                        // Here SwitchView takes the caller's attribute instead of the fixed switch
                        // style, and defStyleRes is not passed.
                        SwitchView(context, defStyleAttr)
                    } else {
                        // The fallback receives the class, the context and both style values. A
                        // result that is not a BrickSlotView makes the closing cast throw
                        // ClassCastException.
                        CustomViewFactory.createView(BrickSlotView::class.java, context, defStyleAttr, defStyleRes)
                    }
                }) as BrickSlotView
    }
}
