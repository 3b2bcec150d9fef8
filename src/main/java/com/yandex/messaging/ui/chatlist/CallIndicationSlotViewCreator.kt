/*
 * Builds the single view behind the chat list's call indication slot, as a function object that
 * ChatListUi calls with a context and two style values. invoke first splits on whether both style
 * values are zero, then walks a chain of class tests against BrickSlotView, and the first test
 * that holds decides which constructor runs. Every test compares the fixed class BrickSlotView, so
 * the BrickSlotView test is the one that holds in both chains, and the result is a BrickSlotView
 * built from the context alone or with both style values. The closing cast narrows the chain's
 * common View type back to BrickSlotView.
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

// Creates the call indication slot view; style attribute and resource are passed on only when one of them is set.
object CallIndicationSlotViewCreator : (Context, Int, Int) -> BrickSlotView {
    /**
     * Takes a context plus a default style attribute and a default style resource, where zero in
     * either means none. Example: ChatListUi passes 0 and 0, so the first chain runs and yields
     * BrickSlotView(context); a call with a nonzero attribute and resource 0 runs the second chain
     * and yields BrickSlotView(context, attr, 0).
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): BrickSlotView {
        // Both values must be zero to take the unstyled chain. One nonzero value is enough to send
        // both on, so a zero resource with a nonzero attribute still reaches the styled
        // constructors.
        return (if (defStyleAttr == 0 && defStyleRes == 0) {
                    // Tests run top to bottom and the first true one wins, so branch order matters
                    // wherever two tests could hold. In this chain the platform and AppCompat
                    // forms of a widget share one branch, and both yield the AppCompat class.
                    if (BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        androidx.appcompat.widget.AppCompatTextView(context)
                    } else if (BrickSlotView::class.java == Button::class.java) {
                        // Unlike the pairs around it, a plain Button request gets the platform
                        // Button, not an AppCompat one.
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
                        // Built from the context only, so the view gets whatever defaults its
                        // one-argument constructor sets.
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
                        // A SwitchCompat request is served by SwitchView, given a fixed switch
                        // style attribute from another package's resources rather than any value
                        // passed in.
                        SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                    } else {
                        // Any class that no test names falls through to CustomViewFactory, which
                        // is handed the class and the context. Whatever it returns must still pass
                        // the BrickSlotView cast that closes the expression.
                        CustomViewFactory.createView(BrickSlotView::class.java, context)
                    }
                } else {
                    // The styled chain gives each platform and AppCompat pair its own branch.
                    // Platform widgets get the four-argument constructor with both style values,
                    // while AppCompat widgets get a three-argument one.
                    if (BrickSlotView::class.java == TextView::class.java) {
                        // A plain TextView stays the platform class here, whereas the unstyled
                        // chain turns the same request into AppCompatTextView.
                        TextView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        // AppCompat constructors in this chain take only the style attribute, so
                        // defStyleRes is dropped for these classes.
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
                        // As in the unstyled chain, this self-comparison holds whenever it is
                        // reached, so styled calls return BrickSlotView(context, defStyleAttr,
                        // defStyleRes) with both values handed over as given.
                        BrickSlotView(context, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == RecyclerView::class.java) {
                        // Like the AppCompat branches, the RecyclerView, Toolbar and
                        // FloatingActionButton branches here receive the style attribute but not
                        // the resource.
                        androidx.recyclerview.widget.RecyclerView(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == View::class.java) {
                        View(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == SwitchCompat::class.java) {
                        // In the styled chain SwitchView receives the caller's style attribute in
                        // place of the fixed one used above, and the resource is dropped.
                        SwitchView(context, defStyleAttr)
                    } else {
                        // The fallback gets both style values along with the class and the
                        // context. Its result, like every branch's, goes through the closing cast,
                        // which throws ClassCastException if it is not a BrickSlotView.
                        CustomViewFactory.createView(BrickSlotView::class.java, context, defStyleAttr, defStyleRes)
                    }
                }) as BrickSlotView
    }
}
