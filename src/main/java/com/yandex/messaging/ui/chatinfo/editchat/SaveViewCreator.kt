/*
 * Creates the view for a fixed type, TextView, by testing that class for exact equality against a
 * list of widget classes and returning from the first test that holds. The invoke operator takes a
 * context plus a style attribute id and a style resource id. With both ids 0 it builds an
 * AppCompatTextView from the context alone; otherwise it builds a plain TextView with the two ids.
 * EditChatToolbarUi uses the shared instance for its save button and passes 0 and 0, so the button
 * is an AppCompatTextView whose style comes through the wrapped context.
 */
package com.yandex.messaging.ui.chatinfo.editchat

import android.content.Context
import android.util.AttributeSet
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
import switchview.SwitchView
import viewdsl.CustomViewFactory

/**
 * Function object with arity 3 matching Function3<Context, Int, Int, View>. Every branch tests the fixed type TextView.
 */
class SaveViewCreator() : Function3<Context, Int, Int, View> {
    /**
     * Returns View, so callers cast the result to use it as a TextView. The first id fills
     * defStyleAttr and the second defStyleRes. No AttributeSet is ever passed to a platform
     * constructor here, so only theme and style resources shape the view.
     */
    override operator fun invoke(
        context: Context,
        viewAttributeId: Int,
        viewAttributeStyleId: Int
    ): View {
        // Both ids must be 0 for this block. A pair such as (0, 5) already goes to the forwarding
        // chain and yields TextView(context, null, 0, 5).
        if (viewAttributeId == 0 && viewAttributeStyleId == 0) {
            // The first test holds because TextView equals itself, so the zero path always returns
            // an AppCompatTextView here. Its one-argument constructor applies the theme's
            // textViewStyle, and none of the later tests run.
            if (if (TextView::class.java == TextView::class.java) true else TextView::class.java == AppCompatTextView::class.java) {
                return AppCompatTextView(context) as View
            }
            // Button, EditText, CheckBox, RadioButton, CheckedTextView and the auto-complete
            // fields all extend TextView, but Class equality is exact, so none of their branches
            // can match a TextView type.
            if (TextView::class.java == Button::class.java) {
                return Button(context) as View
            }
            if (if (TextView::class.java == ImageView::class.java) true else TextView::class.java == AppCompatImageView::class.java) {
                return AppCompatImageView(context, null) as View
            }
            if (if (TextView::class.java == EditText::class.java) true else TextView::class.java == AppCompatEditText::class.java) {
                return AppCompatEditText(context, null) as View
            }
            if (TextView::class.java == Spinner::class.java) {
                return Spinner(context) as View
            }
            if (if (TextView::class.java == ImageButton::class.java) true else TextView::class.java == AppCompatImageButton::class.java) {
                return AppCompatImageButton(context, null) as View
            }
            if (if (TextView::class.java == CheckBox::class.java) true else TextView::class.java == AppCompatCheckBox::class.java) {
                return AppCompatCheckBox(context, null) as View
            }
            if (if (TextView::class.java == RadioButton::class.java) true else TextView::class.java == AppCompatRadioButton::class.java) {
                return AppCompatRadioButton(context) as View
            }
            if (TextView::class.java == RadioGroup::class.java) {
                return RadioGroup(context) as View
            }
            if (TextView::class.java == CheckedTextView::class.java) {
                return CheckedTextView(context) as View
            }
            if (TextView::class.java == AutoCompleteTextView::class.java) {
                return AutoCompleteTextView(context) as View
            }
            if (TextView::class.java == MultiAutoCompleteTextView::class.java) {
                return MultiAutoCompleteTextView(context) as View
            }
            if (if (TextView::class.java == RatingBar::class.java) true else TextView::class.java == AppCompatRatingBar::class.java) {
                return AppCompatRatingBar(context) as View
            }
            if (if (TextView::class.java == SeekBar::class.java) true else TextView::class.java == AppCompatSeekBar::class.java) {
                return AppCompatSeekBar(context, null) as View
            }
            if (TextView::class.java == ProgressBar::class.java) {
                return ProgressBar(context) as View
            }
            if (TextView::class.java == Space::class.java) {
                return Space(context) as View
            }
            if (TextView::class.java == BrickSlotView::class.java) {
                return BrickSlotView(context) as View
            }
            if (TextView::class.java == RecyclerView::class.java) {
                return RecyclerView(context, null) as View
            }
            // The View branch matches only View::class itself; being listed after the concrete
            // widgets does not make it a catch-all.
            if (TextView::class.java == View::class.java) {
                return View(context) as View
            }
            if (TextView::class.java == Toolbar::class.java) {
                return Toolbar(context, null) as View
            }
            if (TextView::class.java == FloatingActionButton::class.java) {
                return FloatingActionButton(context, null) as View
            }
            // On the zero path, SwitchCompat maps to SwitchView with the switchStyle attribute
            // from the imported R, and any unlisted type goes to CustomViewFactory with the
            // context only.
            return if (TextView::class.java == SwitchCompat::class.java) {
                SwitchView(context, R.attr.switchStyle) as View
            } else {
                CustomViewFactory.createView(
                    TextView::class.java,
                    context
                )
            }
        }
        // The forwarding path matches at once and returns a plain TextView, not the
        // AppCompatTextView the zero path gives. Example: (ctx, 0, 5) yields TextView(ctx, null,
        // 0, 5), styled by resource 5 because the attribute id is 0.
        if (TextView::class.java == TextView::class.java) {
            return TextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        // AppCompat constructors take at most three arguments, so for those types only
        // viewAttributeId is passed and the style resource id is lost.
        if (TextView::class.java == AppCompatTextView::class.java) {
            return AppCompatTextView(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == Button::class.java) {
            return Button(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == ImageView::class.java) {
            return ImageView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatImageView::class.java) {
            return AppCompatImageView(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == EditText::class.java) {
            return EditText(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatEditText::class.java) {
            return AppCompatEditText(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == Spinner::class.java) {
            return Spinner(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == ImageButton::class.java) {
            return ImageButton(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatImageButton::class.java) {
            return AppCompatImageButton(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == CheckBox::class.java) {
            return CheckBox(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatCheckBox::class.java) {
            return AppCompatCheckBox(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == RadioButton::class.java) {
            return RadioButton(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatRadioButton::class.java) {
            return AppCompatRadioButton(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == CheckedTextView::class.java) {
            return CheckedTextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AutoCompleteTextView::class.java) {
            return AutoCompleteTextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == MultiAutoCompleteTextView::class.java) {
            return MultiAutoCompleteTextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == RatingBar::class.java) {
            return RatingBar(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatRatingBar::class.java) {
            return AppCompatRatingBar(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == SeekBar::class.java) {
            return SeekBar(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == AppCompatSeekBar::class.java) {
            return AppCompatSeekBar(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == ProgressBar::class.java) {
            return ProgressBar(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == Space::class.java) {
            return Space(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        // BrickSlotView gets both ids directly, with no AttributeSet argument between the context
        // and the ids.
        if (TextView::class.java == BrickSlotView::class.java) {
            return BrickSlotView(context, viewAttributeId, viewAttributeStyleId) as View
        }
        // RecyclerView and Toolbar share the AppCompat pattern: a null AttributeSet plus
        // viewAttributeId, and no style resource.
        if (TextView::class.java == RecyclerView::class.java) {
            return RecyclerView(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == Toolbar::class.java) {
            return Toolbar(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (TextView::class.java == View::class.java) {
            return View(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (TextView::class.java == FloatingActionButton::class.java) {
            return FloatingActionButton(context, null as AttributeSet?, viewAttributeId) as View
        }
        // With a nonzero id, SwitchCompat becomes SwitchView given viewAttributeId, not the
        // switchStyle attribute used when both ids are 0.
        return if (TextView::class.java == SwitchCompat::class.java) {
            SwitchView(
                context,
                viewAttributeId
            ) as View
        } else {
            // Unlisted types get both style arguments through CustomViewFactory.createView.
            CustomViewFactory.createView(
                TextView::class.java,
                context,
                viewAttributeId,
                viewAttributeStyleId
            )
        }
    }

    companion object {
        /**
         * Holds no state, so this one object is reused by every caller, and each call's result
         * depends only on its arguments.
         */
        val instance: SaveViewCreator = SaveViewCreator()
    }
}
