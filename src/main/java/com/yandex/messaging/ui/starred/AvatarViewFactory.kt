/*
 * Produces the avatar image view for a starred-list row through one invoke operator on a stateless
 * object, so a call reads like a constructor: AvatarViewFactory(context, attr, res). The two style
 * ids choose between a styled and an unstyled lookup. Each lookup is a when over a fixed table of
 * framework, AppCompat, Material and bricks widget classes, and the matching branch's result is
 * cast back to AvatarImageView. The subject of both lookups is AvatarImageView itself, which
 * equals no class in either table, so every call ends in CustomViewFactory.createView.
 * StarredListItemUi passes 0 for both ids and carries the style in a themed Context.
 */
package com.yandex.messaging.ui.starred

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
import androidx.annotation.AttrRes
import androidx.annotation.StyleRes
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
import com.yandex.messaging.internal.avatar.AvatarImageView
import viewdsl.CustomViewFactory

// Creates the view, passing the style to its constructor only when one is given.
internal object AvatarViewFactory {

    /**
     * Both ids default to 0, meaning none was given. Whatever a branch builds is cast to
     * AvatarImageView at the end of its lookup, so a branch that produced another view type would
     * throw ClassCastException there instead of returning.
     */
    operator fun invoke(context: Context, @AttrRes defStyleAttr: Int = 0, @StyleRes defStyleRes: Int = 0): AvatarImageView {
        // One non-zero id is enough for the styled path: (ctx, A, 0) and (ctx, 0, R) both enter
        // here, while (ctx, 0, 0) goes on to the unstyled lookup below.
        if (defStyleAttr != 0 || defStyleRes != 0) {
            // Branches match by Class equality, not by subtype, so only the exact class named in
            // the subject counts. For AvatarImageView that is the else branch, which hands both
            // ids to CustomViewFactory.
            return when (AvatarImageView::class.java) {
                TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
                // The AppCompat constructors in this table take only (context, attrs,
                // defStyleAttr). On these branches defStyleRes is dropped, so a style given only
                // through it has no effect.
                AppCompatTextView::class.java -> AppCompatTextView(context, null, defStyleAttr)
                Button::class.java -> Button(context, null, defStyleAttr, defStyleRes)
                ImageView::class.java -> ImageView(context, null, defStyleAttr, defStyleRes)
                AppCompatImageView::class.java -> AppCompatImageView(context, null, defStyleAttr)
                EditText::class.java -> EditText(context, null, defStyleAttr, defStyleRes)
                AppCompatEditText::class.java -> AppCompatEditText(context, null, defStyleAttr)
                Spinner::class.java -> Spinner(context, null, defStyleAttr, defStyleRes)
                ImageButton::class.java -> ImageButton(context, null, defStyleAttr, defStyleRes)
                AppCompatImageButton::class.java -> AppCompatImageButton(context, null, defStyleAttr)
                CheckBox::class.java -> CheckBox(context, null, defStyleAttr, defStyleRes)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null, defStyleAttr)
                RadioButton::class.java -> RadioButton(context, null, defStyleAttr, defStyleRes)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(context, null, defStyleAttr)
                CheckedTextView::class.java -> CheckedTextView(context, null, defStyleAttr, defStyleRes)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context, null, defStyleAttr, defStyleRes)
                RatingBar::class.java -> RatingBar(context, null, defStyleAttr, defStyleRes)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(context, null, defStyleAttr)
                SeekBar::class.java -> SeekBar(context, null, defStyleAttr, defStyleRes)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null, defStyleAttr)
                ProgressBar::class.java -> ProgressBar(context, null, defStyleAttr, defStyleRes)
                Space::class.java -> Space(context, null, defStyleAttr, defStyleRes)
                // BrickSlotView is built without an AttributeSet argument and receives both ids
                // directly.
                BrickSlotView::class.java -> BrickSlotView(context, defStyleAttr, defStyleRes)
                RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
                Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
                View::class.java -> View(context, null, defStyleAttr, defStyleRes)
                FloatingActionButton::class.java -> FloatingActionButton(context, null, defStyleAttr)
                // Only defStyleAttr reaches this constructor; defStyleRes is not passed on.
                SwitchCompat::class.java -> switchview.SwitchView(context, defStyleAttr)
                else -> CustomViewFactory.createView(AvatarImageView::class.java, context, defStyleAttr, defStyleRes)
            } as AvatarImageView
        }

        // Reached only when both ids are 0. Here several framework classes share a branch with
        // their AppCompat counterpart and are built as the AppCompat type. Naming ImageView
        // therefore yields an AppCompatImageView on this path, but a plain ImageView on the styled
        // one.
        return when (AvatarImageView::class.java) {
            TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(context)
            Button::class.java -> Button(context)
            ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(context, null)
            EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(context, null)
            Spinner::class.java -> Spinner(context)
            ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
            CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
            RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
            // RadioGroup has a branch only in this unstyled table; with a style id it would fall
            // through to CustomViewFactory instead.
            RadioGroup::class.java -> RadioGroup(context)
            CheckedTextView::class.java -> CheckedTextView(context)
            AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
            MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
            RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
            SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null)
            ProgressBar::class.java -> ProgressBar(context)
            Space::class.java -> Space(context)
            BrickSlotView::class.java -> BrickSlotView(context)
            RecyclerView::class.java -> RecyclerView(context, null)
            View::class.java -> View(context)
            Toolbar::class.java -> Toolbar(context, null)
            FloatingActionButton::class.java -> FloatingActionButton(context, null)
            // The styled counterpart passes defStyleAttr, but this branch supplies a fixed
            // attribute from com.yandex.passport.R instead of 0.
            SwitchCompat::class.java -> switchview.SwitchView(context, com.yandex.passport.R.attr.switchStyle)
            else -> CustomViewFactory.createView(AvatarImageView::class.java, context)
        } as AvatarImageView
    }

}
