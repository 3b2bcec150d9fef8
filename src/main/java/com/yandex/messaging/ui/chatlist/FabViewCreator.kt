/*
 * Builds the create-chat floating action button for ChatListUi through a function object that
 * takes a context and two style values. invoke takes the unstyled chain only when both values are
 * zero and the styled chain otherwise, then runs class tests in order until one holds; that
 * branch's constructor makes the view. Every test compares the fixed class FloatingActionButton by
 * exact class equality, so in each chain the FloatingActionButton branch is the one that answers.
 * The whole if-expression is cast to FloatingActionButton on return.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.bricks.BrickSlotView
import switchview.SwitchView
import viewdsl.CustomViewFactory

// Creates the floating action button; style attribute and resource are passed on only when one of them is set.
object FabViewCreator : (Context, Int, Int) -> FloatingActionButton {
    /**
     * Zero for either style value means none. Example: ChatListUi passes 0 and 0, which yields
     * FloatingActionButton(context, null); passing a nonzero attribute yields
     * FloatingActionButton(context, null, attr) instead.
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): FloatingActionButton {
        // The unstyled chain needs both values at zero. A nonzero resource alone still routes the
        // call to the styled chain, even though the styled FloatingActionButton constructor below
        // never uses the resource.
        return (if (defStyleAttr == 0 && defStyleRes == 0) {
                    // Tests use == on Class objects, not instanceof, so a subclass such as
                    // FloatingActionButton never matches the branch of a parent like ImageButton.
                    // Here a platform request and its AppCompat form share a branch and both yield
                    // the AppCompat class.
                    if (FloatingActionButton::class.java == TextView::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        androidx.appcompat.widget.AppCompatTextView(context)
                    } else if (FloatingActionButton::class.java == Button::class.java) {
                        // A plain Button request gets the platform Button, not an AppCompat one,
                        // unlike the paired branches around it.
                        android.widget.Button(context)
                    } else if (FloatingActionButton::class.java == ImageView::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatImageView::class.java) {
                        androidx.appcompat.widget.AppCompatImageView(context, null)
                    } else if (FloatingActionButton::class.java == EditText::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatEditText::class.java) {
                        androidx.appcompat.widget.AppCompatEditText(context, null)
                    } else if (FloatingActionButton::class.java == Spinner::class.java) {
                        Spinner(context)
                    } else if (FloatingActionButton::class.java == ImageButton::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatImageButton::class.java) {
                        androidx.appcompat.widget.AppCompatImageButton(context, null)
                    } else if (FloatingActionButton::class.java == CheckBox::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatCheckBox::class.java) {
                        androidx.appcompat.widget.AppCompatCheckBox(context, null)
                    } else if (FloatingActionButton::class.java == RadioButton::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatRadioButton::class.java) {
                        androidx.appcompat.widget.AppCompatRadioButton(context)
                    } else if (FloatingActionButton::class.java == RadioGroup::class.java) {
                        RadioGroup(context)
                    } else if (FloatingActionButton::class.java == CheckedTextView::class.java) {
                        CheckedTextView(context)
                    } else if (FloatingActionButton::class.java == AutoCompleteTextView::class.java) {
                        AutoCompleteTextView(context)
                    } else if (FloatingActionButton::class.java == MultiAutoCompleteTextView::class.java) {
                        MultiAutoCompleteTextView(context)
                    } else if (FloatingActionButton::class.java == RatingBar::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatRatingBar::class.java) {
                        androidx.appcompat.widget.AppCompatRatingBar(context)
                    } else if (FloatingActionButton::class.java == SeekBar::class.java || FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatSeekBar::class.java) {
                        androidx.appcompat.widget.AppCompatSeekBar(context, null)
                    } else if (FloatingActionButton::class.java == ProgressBar::class.java) {
                        ProgressBar(context)
                    } else if (FloatingActionButton::class.java == Space::class.java) {
                        Space(context)
                    } else if (FloatingActionButton::class.java == BrickSlotView::class.java) {
                        BrickSlotView(context)
                    } else if (FloatingActionButton::class.java == RecyclerView::class.java) {
                        androidx.recyclerview.widget.RecyclerView(context, null)
                    } else if (FloatingActionButton::class.java == View::class.java) {
                        View(context)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null)
                    } else if (FloatingActionButton::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        // The null attribute set means no XML attributes reach the button; its
                        // look is set afterwards in ChatListUi through an image resource, a tint
                        // and a content description.
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null)
                    } else if (FloatingActionButton::class.java == SwitchCompat::class.java) {
                        // SwitchCompat requests become a SwitchView with a fixed switch style
                        // attribute taken from another package's resources.
                        SwitchView(context, com.yandex.passport.R.attr.switchStyle)
                    } else {
                        // Classes no test names go to CustomViewFactory with the class and context
                        // only; its result must survive the FloatingActionButton cast.
                        CustomViewFactory.createView(FloatingActionButton::class.java, context)
                    }
                } else {
                    // Styled chain: platform widgets get the four-argument constructor with both
                    // values, while AppCompat widgets get a three-argument one with the attribute
                    // alone.
                    if (FloatingActionButton::class.java == TextView::class.java) {
                        // Here a TextView request keeps the platform class, while the unstyled
                        // chain maps the same request to AppCompatTextView.
                        TextView(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatTextView::class.java) {
                        // Three-argument AppCompat constructors carry only defStyleAttr, so
                        // defStyleRes is lost on these branches.
                        androidx.appcompat.widget.AppCompatTextView(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == Button::class.java) {
                        android.widget.Button(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == ImageView::class.java) {
                        ImageView(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatImageView::class.java) {
                        androidx.appcompat.widget.AppCompatImageView(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == EditText::class.java) {
                        EditText(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatEditText::class.java) {
                        androidx.appcompat.widget.AppCompatEditText(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == Spinner::class.java) {
                        Spinner(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == ImageButton::class.java) {
                        ImageButton(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatImageButton::class.java) {
                        androidx.appcompat.widget.AppCompatImageButton(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == CheckBox::class.java) {
                        CheckBox(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatCheckBox::class.java) {
                        androidx.appcompat.widget.AppCompatCheckBox(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == RadioButton::class.java) {
                        RadioButton(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatRadioButton::class.java) {
                        androidx.appcompat.widget.AppCompatRadioButton(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == CheckedTextView::class.java) {
                        CheckedTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == AutoCompleteTextView::class.java) {
                        AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == MultiAutoCompleteTextView::class.java) {
                        MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == RatingBar::class.java) {
                        RatingBar(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatRatingBar::class.java) {
                        androidx.appcompat.widget.AppCompatRatingBar(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == SeekBar::class.java) {
                        SeekBar(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.AppCompatSeekBar::class.java) {
                        androidx.appcompat.widget.AppCompatSeekBar(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == ProgressBar::class.java) {
                        ProgressBar(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == Space::class.java) {
                        Space(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == BrickSlotView::class.java) {
                        BrickSlotView(context, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == RecyclerView::class.java) {
                        androidx.recyclerview.widget.RecyclerView(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == androidx.appcompat.widget.Toolbar::class.java) {
                        androidx.appcompat.widget.Toolbar(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == View::class.java) {
                        View(context, null, defStyleAttr, defStyleRes)
                    } else if (FloatingActionButton::class.java == com.google.android.material.floatingactionbutton.FloatingActionButton::class.java) {
                        // Only the style attribute reaches the button; defStyleRes is not passed,
                        // so a call with attribute 0 and a nonzero resource gets
                        // FloatingActionButton(context, null, 0).
                        com.google.android.material.floatingactionbutton.FloatingActionButton(context, null, defStyleAttr)
                    } else if (FloatingActionButton::class.java == SwitchCompat::class.java) {
                        // The styled SwitchView branch uses the caller's attribute in place of the
                        // fixed one from the unstyled chain.
                        SwitchView(context, defStyleAttr)
                    } else {
                        // The fallback receives both style values. If it returned anything other
                        // than a FloatingActionButton, the closing cast would throw
                        // ClassCastException.
                        CustomViewFactory.createView(FloatingActionButton::class.java, context, defStyleAttr, defStyleRes)
                    }
                }) as FloatingActionButton
    }
}
