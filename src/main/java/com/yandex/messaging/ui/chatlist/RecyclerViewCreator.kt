/*
 * Creates the RecyclerView that ChatListUi shows as its chat list, through a function object
 * called with a context and two style values. invoke chooses the unstyled chain when both values
 * are zero and the styled chain otherwise, then compares RecyclerView with a fixed list of classes
 * in order; the first equal class picks the constructor. The RecyclerView branch is the one that
 * matches in both chains, since nothing before it names RecyclerView. The if-expression is cast to
 * RecyclerView on return.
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

// Creates the chat list view; style attribute and resource are passed on only when one of them is set.
object RecyclerViewCreator : (Context, Int, Int) -> RecyclerView {
    /**
     * Zero means no style for either value. Example: ChatListUi passes 0 and 0, so the result is
     * RecyclerView(context, null); a nonzero attribute instead gives RecyclerView(context, null,
     * attr).
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): RecyclerView {
        // Both values have to be zero for the unstyled chain. A nonzero resource alone sends the
        // call to the styled chain, where the RecyclerView constructor ignores that resource.
        return (if (defStyleAttr == 0 && defStyleRes == 0) {
                    // Class tests use exact equality and stop at the first hit, so order only
                    // matters where two tests could hold. Platform and AppCompat classes share
                    // branches here and produce the AppCompat widget.
                    if (RecyclerView::class.java == TextView::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        androidx.appcompat.widget.AppCompatTextView(context)
                    } else if (RecyclerView::class.java == Button::class.java) {
                        // A Button request produces the platform Button, not an AppCompat class.
                        android.widget.Button(context)
                    } else if (RecyclerView::class.java == ImageView::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatImageView::class.java) {
                        androidx.appcompat.widget.AppCompatImageView(context, null)
                    } else if (RecyclerView::class.java == EditText::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatEditText::class.java) {
                        androidx.appcompat.widget.AppCompatEditText(context, null)
                    } else if (RecyclerView::class.java == Spinner::class.java) {
                        Spinner(context)
                    } else if (RecyclerView::class.java == ImageButton::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatImageButton::class.java) {
                        androidx.appcompat.widget.AppCompatImageButton(context, null)
                    } else if (RecyclerView::class.java == CheckBox::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatCheckBox::class.java) {
                        androidx.appcompat.widget.AppCompatCheckBox(context, null)
                    } else if (RecyclerView::class.java == RadioButton::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatRadioButton::class.java) {
                        androidx.appcompat.widget.AppCompatRadioButton(context)
                    } else if (RecyclerView::class.java == RadioGroup::class.java) {
                        RadioGroup(context)
                    } else if (RecyclerView::class.java == CheckedTextView::class.java) {
                        CheckedTextView(context)
                    } else if (RecyclerView::class.java == AutoCompleteTextView::class.java) {
                        AutoCompleteTextView(context)
                    } else if (RecyclerView::class.java == MultiAutoCompleteTextView::class.java) {
                        MultiAutoCompleteTextView(context)
                    } else if (RecyclerView::class.java == RatingBar::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatRatingBar::class.java) {
                        androidx.appcompat.widget.AppCompatRatingBar(context)
                    } else if (RecyclerView::class.java == SeekBar::class.java || RecyclerView::class.java == androidx.appcompat.widget.AppCompatSeekBar::class.java) {
                        androidx.appcompat.widget.AppCompatSeekBar(context, null)
                    } else if (RecyclerView::class.java == ProgressBar::class.java) {
                        ProgressBar(context)
                    } else if (RecyclerView::class.java == Space::class.java) {
                        Space(context)
                    } else if (RecyclerView::class.java == BrickSlotView::class.java) {
                        BrickSlotView(context)
                    } else if (RecyclerView::class.java == RecyclerView::class.java) {
                        // The null attribute set means the list starts without XML attributes;
                        // ChatListUi then sets its animator, fixed size and scroll listener in
                        // code.
                        androidx.recyclerview.widget.RecyclerView(context, null)
                    } else if (RecyclerView::class.java == View::class.java) {
                        View(context)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null)
                    } else if (RecyclerView::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null)
                    } else if (RecyclerView::class.java == SwitchCompat::class.java) {
                        // SwitchCompat becomes a SwitchView with a fixed switch style attribute
                        // from another package's resources.
                        SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                    } else {
                        // Classes named by no test go to CustomViewFactory with the class and
                        // context, and its result must pass the RecyclerView cast.
                        CustomViewFactory.createView(RecyclerView::class.java, context)
                    }
                } else {
                    // Styled chain: platform classes get both style values through four-argument
                    // constructors, AppCompat classes get the attribute through three-argument
                    // ones.
                    if (RecyclerView::class.java == TextView::class.java) {
                        // A TextView request stays the platform TextView here, while the unstyled
                        // chain maps it to AppCompatTextView.
                        TextView(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        // AppCompat constructors accept only defStyleAttr, so defStyleRes is
                        // dropped on these branches.
                        androidx.appcompat.widget.AppCompatTextView(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == Button::class.java) {
                        android.widget.Button(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == ImageView::class.java) {
                        ImageView(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatImageView::class.java) {
                        androidx.appcompat.widget.AppCompatImageView(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == EditText::class.java) {
                        EditText(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatEditText::class.java) {
                        androidx.appcompat.widget.AppCompatEditText(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == Spinner::class.java) {
                        Spinner(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == ImageButton::class.java) {
                        ImageButton(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatImageButton::class.java) {
                        androidx.appcompat.widget.AppCompatImageButton(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == CheckBox::class.java) {
                        CheckBox(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatCheckBox::class.java) {
                        androidx.appcompat.widget.AppCompatCheckBox(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == RadioButton::class.java) {
                        RadioButton(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatRadioButton::class.java) {
                        androidx.appcompat.widget.AppCompatRadioButton(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == CheckedTextView::class.java) {
                        CheckedTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == AutoCompleteTextView::class.java) {
                        AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == MultiAutoCompleteTextView::class.java) {
                        MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == RatingBar::class.java) {
                        RatingBar(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatRatingBar::class.java) {
                        androidx.appcompat.widget.AppCompatRatingBar(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == SeekBar::class.java) {
                        SeekBar(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.AppCompatSeekBar::class.java) {
                        androidx.appcompat.widget.AppCompatSeekBar(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == ProgressBar::class.java) {
                        ProgressBar(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == Space::class.java) {
                        Space(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == BrickSlotView::class.java) {
                        BrickSlotView(context, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == RecyclerView::class.java) {
                        // Only the attribute is passed; defStyleRes is dropped, so attribute 0
                        // with a nonzero resource gives RecyclerView(context, null, 0).
                        androidx.recyclerview.widget.RecyclerView(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == View::class.java) {
                        View(context, null, defStyleAttr, defStyleRes)
                    } else if (RecyclerView::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null, defStyleAttr)
                    } else if (RecyclerView::class.java == SwitchCompat::class.java) {
                        // SwitchView is given the caller's attribute here rather than the fixed
                        // switch style.
                        SwitchView(context, defStyleAttr)
                    } else {
                        // The fallback receives both style values; anything it returns other than
                        // a RecyclerView makes the closing cast throw ClassCastException.
                        CustomViewFactory.createView(RecyclerView::class.java, context, defStyleAttr, defStyleRes)
                    }
                }) as RecyclerView
    }
}
