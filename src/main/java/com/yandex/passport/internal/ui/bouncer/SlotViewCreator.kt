/*
 * Creates a view of a reified type V by matching V's exact class against a fixed table of widget
 * constructors. When both style arguments are 0, platform types such as TextView or CheckBox are
 * swapped for their AppCompat counterparts where the table lists one. Otherwise each type gets its
 * own class, built with the given style. AppCompat, RecyclerView, Toolbar and FloatingActionButton
 * constructors accept only defStyleAttr, so defStyleRes is dropped for them. Types the table does
 * not list fall through to ViewFactory.create, and the result is cast to V.
 */
package com.yandex.passport.internal.ui.bouncer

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
import com.yandex.passport.R
import hostview.NestedActivityHostView
import viewdsl.ViewFactory
import switchview.SwitchView

// Creates a view of type V, picking the constructor by the type and the given style
internal object SlotViewCreator {
    /**
     * Must stay inline with a reified V, since both branches read V::class.java at runtime to pick
     * a constructor.
     */
    inline operator fun <reified V : View> invoke(
        context: Context,
        @AttrRes defStyleAttr: Int = 0,
        @StyleRes defStyleRes: Int = 0
    ): V = if (defStyleRes == 0 && defStyleAttr == 0) {
        // Matching compares Class objects, so only an exactly listed type hits; a subclass of
        // TextView, for example, falls through to ViewFactory.create.
        when (V::class.java) {
            // A request for TextView returns an AppCompatTextView, which extends TextView, so the
            // cast to V still holds.
            TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(context)
            // Button has no AppCompat swap here and stays a plain platform Button.
            Button::class.java -> Button(context)
            ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(context, null)
            EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(context, null)
            Spinner::class.java -> Spinner(context)
            ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
            CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
            RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
            RadioGroup::class.java -> RadioGroup(context)
            CheckedTextView::class.java -> CheckedTextView(context)
            AutoCompleteTextView::class.java -> AutoCompleteTextView(context)
            MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(context)
            RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(context)
            SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(context, null)
            ProgressBar::class.java -> ProgressBar(context)
            Space::class.java -> Space(context)
            RecyclerView::class.java -> RecyclerView(context, null)
            View::class.java -> View(context)
            Toolbar::class.java -> Toolbar(context, null)
            FloatingActionButton::class.java -> FloatingActionButton(context, null)
            // Even with no style requested, a SwitchCompat request builds a SwitchView and passes
            // R.attr.switchStyle as its style attribute.
            SwitchCompat::class.java -> SwitchView(context, R.attr.switchStyle)
            else -> ViewFactory.create(V::class.java, context)
        } as V
    } else {
        // Taken when either value is non-zero; for example defStyleAttr 0 with defStyleRes 5 lands
        // here, and TextView then gets the platform four-argument constructor rather than the
        // AppCompat swap.
        when (V::class.java) {
            TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
            // The three-argument AppCompat constructor takes no defStyleRes, so a call with
            // defStyleAttr 0 and only defStyleRes set gets no style from the call at all.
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
            // RecyclerView, Toolbar and FloatingActionButton likewise take only defStyleAttr.
            RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
            Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
            View::class.java -> View(context, null, defStyleAttr, defStyleRes)
            FloatingActionButton::class.java -> FloatingActionButton(context, null, defStyleAttr)
            // Here SwitchView receives the caller's defStyleAttr instead of R.attr.switchStyle; if
            // only defStyleRes was set, that value is 0.
            SwitchCompat::class.java -> SwitchView(context, defStyleAttr)
            // Listed only in the styled branch: BouncerActivityUi requests this type with 0 and 0,
            // so its view is built by ViewFactory.create instead.
            NestedActivityHostView::class.java -> NestedActivityHostView(context, null, defStyleAttr)
            else -> ViewFactory.create(V::class.java, context, defStyleAttr, defStyleRes)
        } as V
    }
}
