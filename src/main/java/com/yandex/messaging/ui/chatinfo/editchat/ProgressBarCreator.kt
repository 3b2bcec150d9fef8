/*
 * Creates the view for a fixed type, ProgressBar, by running a chain of exact Class comparisons
 * against a list of widget classes and returning from the first one that holds. The invoke
 * operator takes a context, a style attribute id and a style resource id. When both ids are 0 it
 * uses the simplest constructor; otherwise it passes the ids on to the matching constructor.
 * EditChatToolbarUi calls the shared companion instance with 0 and 0, so the bar it gets comes
 * from ProgressBar(context).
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
 * Function object with arity 3 matching Function3<Context, Int, Int, View>. Every branch tests the fixed type ProgressBar.
 */
class ProgressBarCreator() : Function3<Context, Int, Int, View> {
    /**
     * The first id goes where platform constructors take defStyleAttr, and the second where they
     * take defStyleRes. Every platform constructor called here gets a null AttributeSet, so no XML
     * attributes reach the view. Example: (ctx, 0, 0) returns ProgressBar(ctx) from the zero-path
     * branch, while (ctx, 0, 9) skips the zero path and returns ProgressBar(ctx, null, 0, 9).
     */
    override operator fun invoke(
        context: Context,
        viewAttributeId: Int,
        viewAttributeStyleId: Int
    ): View {
        // Only the case where both ids are 0 enters this block; a single nonzero id is enough to
        // send the call to the forwarding chain below.
        if (viewAttributeId == 0 && viewAttributeStyleId == 0) {
            // Class objects compare by identity, so each test matches only that exact class and
            // never a subclass. The inner if-expression acts as an OR, so either the platform
            // class or its AppCompat counterpart picks the AppCompat widget. For ProgressBar both
            // comparisons are false and control moves on.
            if (if (ProgressBar::class.java == TextView::class.java) true else ProgressBar::class.java == AppCompatTextView::class.java) {
                return AppCompatTextView(context) as View
            }
            if (ProgressBar::class.java == Button::class.java) {
                return Button(context) as View
            }
            if (if (ProgressBar::class.java == ImageView::class.java) true else ProgressBar::class.java == AppCompatImageView::class.java) {
                return AppCompatImageView(context, null) as View
            }
            if (if (ProgressBar::class.java == EditText::class.java) true else ProgressBar::class.java == AppCompatEditText::class.java) {
                return AppCompatEditText(context, null) as View
            }
            if (ProgressBar::class.java == Spinner::class.java) {
                return Spinner(context) as View
            }
            if (if (ProgressBar::class.java == ImageButton::class.java) true else ProgressBar::class.java == AppCompatImageButton::class.java) {
                return AppCompatImageButton(context, null) as View
            }
            if (if (ProgressBar::class.java == CheckBox::class.java) true else ProgressBar::class.java == AppCompatCheckBox::class.java) {
                return AppCompatCheckBox(context, null) as View
            }
            if (if (ProgressBar::class.java == RadioButton::class.java) true else ProgressBar::class.java == AppCompatRadioButton::class.java) {
                return AppCompatRadioButton(context) as View
            }
            if (ProgressBar::class.java == RadioGroup::class.java) {
                return RadioGroup(context) as View
            }
            if (ProgressBar::class.java == CheckedTextView::class.java) {
                return CheckedTextView(context) as View
            }
            if (ProgressBar::class.java == AutoCompleteTextView::class.java) {
                return AutoCompleteTextView(context) as View
            }
            if (ProgressBar::class.java == MultiAutoCompleteTextView::class.java) {
                return MultiAutoCompleteTextView(context) as View
            }
            // RatingBar and SeekBar are subclasses of ProgressBar, but exact comparison keeps
            // these two branches false; the ProgressBar branch further down is the one that
            // returns.
            if (if (ProgressBar::class.java == RatingBar::class.java) true else ProgressBar::class.java == AppCompatRatingBar::class.java) {
                return AppCompatRatingBar(context) as View
            }
            if (if (ProgressBar::class.java == SeekBar::class.java) true else ProgressBar::class.java == AppCompatSeekBar::class.java) {
                return AppCompatSeekBar(context, null) as View
            }
            // This is the first comparison that holds, so the zero path ends here with
            // ProgressBar(context), which applies the theme's default progress-bar style
            // attribute. None of the tests after it run.
            if (ProgressBar::class.java == ProgressBar::class.java) {
                return ProgressBar(context) as View
            }
            if (ProgressBar::class.java == Space::class.java) {
                return Space(context) as View
            }
            if (ProgressBar::class.java == BrickSlotView::class.java) {
                return BrickSlotView(context) as View
            }
            if (ProgressBar::class.java == RecyclerView::class.java) {
                return RecyclerView(context, null) as View
            }
            // View is the common base of every type in the list, yet it matches only View::class
            // itself, so its place in the order does not decide anything for ProgressBar.
            if (ProgressBar::class.java == View::class.java) {
                return View(context) as View
            }
            if (ProgressBar::class.java == Toolbar::class.java) {
                return Toolbar(context, null) as View
            }
            if (ProgressBar::class.java == FloatingActionButton::class.java) {
                return FloatingActionButton(context, null) as View
            }
            // On the zero path a SwitchCompat type becomes a SwitchView given the switchStyle
            // attribute from the imported R. Any type not listed is built by CustomViewFactory
            // from the context alone.
            return if (ProgressBar::class.java == SwitchCompat::class.java) {
                SwitchView(context, R.attr.switchStyle) as View
            } else {
                CustomViewFactory.createView(
                    ProgressBar::class.java,
                    context
                )
            }
        }
        // Forwarding path, reached when at least one id is nonzero. Platform widgets receive both
        // ids through the four-argument (context, attrs, defStyleAttr, defStyleRes) constructor.
        if (ProgressBar::class.java == TextView::class.java) {
            return TextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        // AppCompat widgets have no four-argument constructor, so only viewAttributeId reaches
        // them and viewAttributeStyleId is dropped.
        if (ProgressBar::class.java == AppCompatTextView::class.java) {
            return AppCompatTextView(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == Button::class.java) {
            return Button(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == ImageView::class.java) {
            return ImageView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatImageView::class.java) {
            return AppCompatImageView(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == EditText::class.java) {
            return EditText(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatEditText::class.java) {
            return AppCompatEditText(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == Spinner::class.java) {
            return Spinner(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == ImageButton::class.java) {
            return ImageButton(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatImageButton::class.java) {
            return AppCompatImageButton(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == CheckBox::class.java) {
            return CheckBox(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatCheckBox::class.java) {
            return AppCompatCheckBox(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == RadioButton::class.java) {
            return RadioButton(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatRadioButton::class.java) {
            return AppCompatRadioButton(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == CheckedTextView::class.java) {
            return CheckedTextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AutoCompleteTextView::class.java) {
            return AutoCompleteTextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == MultiAutoCompleteTextView::class.java) {
            return MultiAutoCompleteTextView(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == RatingBar::class.java) {
            return RatingBar(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatRatingBar::class.java) {
            return AppCompatRatingBar(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == SeekBar::class.java) {
            return SeekBar(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == AppCompatSeekBar::class.java) {
            return AppCompatSeekBar(context, null as AttributeSet?, viewAttributeId) as View
        }
        // The match on the forwarding path. With defStyleAttr 0 and defStyleRes 9, the style
        // resource 9 alone supplies the bar's defaults. With a nonzero defStyleAttr, the theme
        // value of that attribute wins over defStyleRes wherever the theme defines it.
        if (ProgressBar::class.java == ProgressBar::class.java) {
            return ProgressBar(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == Space::class.java) {
            return Space(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        // BrickSlotView is given both ids directly, with no AttributeSet argument in between.
        if (ProgressBar::class.java == BrickSlotView::class.java) {
            return BrickSlotView(context, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == RecyclerView::class.java) {
            // RecyclerView and Toolbar, like the AppCompat widgets, receive only the attribute id
            // on this path.
            return RecyclerView(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == Toolbar::class.java) {
            return Toolbar(context, null as AttributeSet?, viewAttributeId) as View
        }
        if (ProgressBar::class.java == View::class.java) {
            return View(context, null, viewAttributeId, viewAttributeStyleId) as View
        }
        if (ProgressBar::class.java == FloatingActionButton::class.java) {
            return FloatingActionButton(context, null as AttributeSet?, viewAttributeId) as View
        }
        // With a nonzero id, SwitchCompat maps to SwitchView given viewAttributeId, in place of
        // the switchStyle attribute used on the zero path.
        return if (ProgressBar::class.java == SwitchCompat::class.java) {
            SwitchView(
                context,
                viewAttributeId
            ) as View
        } else {
            // Unlisted types get both style arguments through CustomViewFactory.createView.
            CustomViewFactory.createView(
                ProgressBar::class.java,
                context,
                viewAttributeId,
                viewAttributeStyleId
            )
        }
    }

    companion object {
        /**
         * The class has no fields, so this single instance can serve every caller, and each result
         * depends only on the arguments of that call.
         */
        val instance: ProgressBarCreator = ProgressBarCreator()
    }
}
