/*
 * Produces the view behind the chat list's toolbar slot, as a function object ChatListUi calls
 * with a context and two style values. invoke sends calls with both values zero down one chain and
 * all others down a second, and each chain compares BrickSlotView with a list of classes until one
 * is equal. The BrickSlotView branch is the one that matches, so the output is
 * BrickSlotView(context) or BrickSlotView(context, defStyleAttr, defStyleRes). A final cast turns
 * the chain's common View type back into BrickSlotView.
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

// Creates the toolbar slot view; style attribute and resource are passed on only when one of them is set.
object ToolbarSlotViewCreator : (Context, Int, Int) -> BrickSlotView {
    /**
     * A zero style value means none. Example: ChatListUi passes 0 and 0, producing
     * BrickSlotView(context); a nonzero attribute with resource 0 produces BrickSlotView(context,
     * attr, 0).
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): BrickSlotView {
        // The unstyled chain requires both values at zero; with either one nonzero, both values go
        // to the styled constructors.
        return (if (defStyleAttr == 0 && defStyleRes == 0) {
                    // Evaluation stops at the first equal class, so order decides any case two
                    // tests could share. Platform and AppCompat forms share branches in this chain
                    // and give the AppCompat widget.
                    if (BrickSlotView::class.java == TextView::class.java || BrickSlotView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        androidx.appcompat.widget.AppCompatTextView(context)
                    } else if (BrickSlotView::class.java == Button::class.java) {
                        // Button is the exception among its neighbours and stays the platform
                        // class.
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
                        // Built from the context alone, the slot view starts from the defaults of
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
                        // A SwitchCompat request becomes a SwitchView with a fixed switch style
                        // attribute from another package's resources, regardless of the arguments.
                        SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                    } else {
                        // Classes named by no test go to CustomViewFactory with the class and
                        // context; its result still faces the closing BrickSlotView cast.
                        CustomViewFactory.createView(BrickSlotView::class.java, context)
                    }
                } else {
                    // In the styled chain platform classes and AppCompat classes take separate
                    // branches: four-argument constructors carry both values, and three-argument
                    // AppCompat constructors carry the attribute only.
                    if (BrickSlotView::class.java == TextView::class.java) {
                        // A TextView request keeps the platform TextView here, unlike the unstyled
                        // chain's AppCompatTextView.
                        TextView(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        // defStyleRes is not passed to this or the other AppCompat constructors,
                        // which accept only the attribute.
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
                        // The self-comparison holds here too, so styled calls yield a
                        // BrickSlotView receiving both style values unchanged.
                        BrickSlotView(context, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == RecyclerView::class.java) {
                        // The RecyclerView, Toolbar and FloatingActionButton branches pass the
                        // attribute but not the resource, as the AppCompat branches do.
                        androidx.recyclerview.widget.RecyclerView(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == View::class.java) {
                        View(context, null, defStyleAttr, defStyleRes)
                    } else if (BrickSlotView::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null, defStyleAttr)
                    } else if (BrickSlotView::class.java == SwitchCompat::class.java) {
                        // SwitchView here receives the caller's attribute in place of the fixed
                        // switch style, without the resource.
                        SwitchView(context, defStyleAttr)
                    } else {
                        // The fallback receives the class, the context and both style values; a
                        // non-BrickSlotView result makes the closing cast throw
                        // ClassCastException.
                        CustomViewFactory.createView(BrickSlotView::class.java, context, defStyleAttr, defStyleRes)
                    }
                }) as BrickSlotView
    }
}
