/*
 * Creates RecyclerView instances as a three-argument function taking a context, a default style
 * attribute and a default style resource. invoke picks a constructor by comparing the target class
 * against a chain of widget classes, with one chain for unstyled creation and one for styled
 * creation. The target class is always RecyclerView, so in both chains the RecyclerView branch is
 * the first to match. The result is cast to RecyclerView and returned as a View.
 */
package com.yandex.messaging.ui.selectusers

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
import kotlin.jvm.internal.FunctionReferenceImpl
import switchview.SwitchView
import viewdsl.CustomViewFactory
import com.yandex.payment.sdk.ui.view.ViewCreator

/**
 * The superclass arguments describe the reference (arity 3, owner ViewCreator, name createView and
 * its JVM signature) for equality, reflection and toString; invoke does not read them.
 */
class RequestUserForActionRecyclerViewFactory :
    FunctionReferenceImpl(3, ViewCreator::class.java, "createView", "createView(Landroid/content/Context;II)Landroid/view/View;", 1),
    (Context, Int, Int) -> Any? {
    companion object {
        /**
         * The factory holds no per-call state, and callers such as RequestUserForActionUi use this
         * shared instance.
         */
        val instance = RequestUserForActionRecyclerViewFactory()
    }

    /**
     * The interface declares Any? as the return type, and this override narrows it to View.
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): View {
        // Only when both style arguments are zero is the unstyled chain used; a nonzero value in
        // either one selects the styled chain. For example, invoke(ctx, 0, 0) takes the first
        // chain, while invoke(ctx, 0, someRes) takes the second.
        return if (defStyleAttr == 0 && defStyleRes == 0) {

            (if (RecyclerView::class.java == TextView::class.java || RecyclerView::class.java == AppCompatTextView::class.java) {
                AppCompatTextView(context)
            } else if (RecyclerView::class.java == Button::class.java) {
                Button(context)
            } else if (RecyclerView::class.java == ImageView::class.java || RecyclerView::class.java == AppCompatImageView::class.java) {
                // Several AppCompat widgets are given an explicit null attribute set, while others
                // use the single-argument constructor.
                AppCompatImageView(context, null)
            } else if (RecyclerView::class.java == EditText::class.java || RecyclerView::class.java == AppCompatEditText::class.java) {
                AppCompatEditText(context, null)
            } else if (RecyclerView::class.java == Spinner::class.java) {
                Spinner(context)
            } else if (RecyclerView::class.java == ImageButton::class.java || RecyclerView::class.java == AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null)
            } else if (RecyclerView::class.java == CheckBox::class.java || RecyclerView::class.java == AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null)
            } else if (RecyclerView::class.java == RadioButton::class.java || RecyclerView::class.java == AppCompatRadioButton::class.java) {
                AppCompatRadioButton(context)
            } else if (RecyclerView::class.java == RadioGroup::class.java) {
                RadioGroup(context)
            } else if (RecyclerView::class.java == CheckedTextView::class.java) {
                CheckedTextView(context)
            } else if (RecyclerView::class.java == AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context)
            } else if (RecyclerView::class.java == MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context)
            } else if (RecyclerView::class.java == RatingBar::class.java || RecyclerView::class.java == AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context)
            } else if (RecyclerView::class.java == SeekBar::class.java || RecyclerView::class.java == AppCompatSeekBar::class.java) {
                AppCompatSeekBar(context, null)
            } else if (RecyclerView::class.java == ProgressBar::class.java) {
                ProgressBar(context)
            } else if (RecyclerView::class.java == Space::class.java) {
                Space(context)
            } else if (RecyclerView::class.java == BrickSlotView::class.java) {
                BrickSlotView(context)
            } else if (RecyclerView::class.java == RecyclerView::class.java) {
                RecyclerView(context, null)
            } else if (RecyclerView::class.java == View::class.java) {
                View(context)
            } else if (RecyclerView::class.java == Toolbar::class.java) {
                Toolbar(context, null)
            } else if (RecyclerView::class.java == FloatingActionButton::class.java) {
                FloatingActionButton(context, null)
            } else if (RecyclerView::class.java == SwitchCompat::class.java) {
                // SwitchCompat is mapped to SwitchView, styled by the switchStyle attribute from
                // the passport resources instead of a caller-supplied style.
                SwitchView(context, com.yandex.passport.R.attr.switchStyle)
            } else {
                // Classes not listed in the chain fall through to CustomViewFactory, which
                // receives only the class and the context.
                CustomViewFactory.createView(RecyclerView::class.java, context)
            }) as RecyclerView
        } else {
            (if (RecyclerView::class.java == TextView::class.java) {
                TextView(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatTextView::class.java) {
                // AppCompat classes are kept distinct from framework classes here because their
                // constructors accept no style resource.
                AppCompatTextView(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == Button::class.java) {
                Button(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == ImageView::class.java) {
                ImageView(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatImageView::class.java) {
                AppCompatImageView(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == EditText::class.java) {
                EditText(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatEditText::class.java) {
                AppCompatEditText(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == Spinner::class.java) {
                Spinner(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == ImageButton::class.java) {
                ImageButton(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatImageButton::class.java) {
                AppCompatImageButton(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == CheckBox::class.java) {
                CheckBox(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatCheckBox::class.java) {
                AppCompatCheckBox(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == RadioButton::class.java) {
                RadioButton(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatRadioButton::class.java) {
                AppCompatRadioButton(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == CheckedTextView::class.java) {
                CheckedTextView(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AutoCompleteTextView::class.java) {
                AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == MultiAutoCompleteTextView::class.java) {
                MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == RatingBar::class.java) {
                RatingBar(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatRatingBar::class.java) {
                AppCompatRatingBar(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == SeekBar::class.java) {
                SeekBar(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == AppCompatSeekBar::class.java) {
               AppCompatSeekBar(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == ProgressBar::class.java) {
                ProgressBar(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == Space::class.java) {
                Space(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == BrickSlotView::class.java) {
                // BrickSlotView receives both style values but no attribute set.
                BrickSlotView(context, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == RecyclerView::class.java) {
                // The three-argument RecyclerView constructor takes no style resource, so
                // defStyleRes is dropped. For example, invoke(ctx, someAttr, someRes) yields
                // RecyclerView(ctx, null, someAttr), and invoke(ctx, 0, someRes) yields
                // RecyclerView(ctx, null, 0), ignoring the resource.
                RecyclerView(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == Toolbar::class.java) {
                Toolbar(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == View::class.java) {
                View(context, null, defStyleAttr, defStyleRes)
            } else if (RecyclerView::class.java == FloatingActionButton::class.java) {
                FloatingActionButton(context, null, defStyleAttr)
            } else if (RecyclerView::class.java == SwitchCompat::class.java) {
                // SwitchView receives the caller's defStyleAttr here, and defStyleRes is dropped.
                SwitchView(context, defStyleAttr)
            } else {
                // The styled fallback passes both style values to CustomViewFactory along with the
                // class and context.
                CustomViewFactory.createView(RecyclerView::class.java, context, defStyleAttr, defStyleRes)
            }) as RecyclerView
        }
    }
}
