/*
 * Creates a WebView by comparing a fixed target class with a list of common widget classes, then
 * casting whatever is built to WebView. The style arguments choose the table: (0, 0) uses
 * constructors without style, and any other pair uses styled constructors. Unlisted classes go to
 * ViewFactory, so WebView itself is built there. WebViewUi calls it as WebViewViewFactory(ctx, 0,
 * 0), which takes the unstyled table.
 */
package com.yandex.passport.internal.ui.common.web

import android.content.Context
import android.view.View
import android.webkit.WebView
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.yandex.passport.R
import customview.CustomViewFactory
import switchview.SwitchView
import viewdsl.ViewFactory

// Creates the view by its type; without style arguments the plain constructors are used.
object WebViewViewFactory : (Context, Int, Int) -> WebView {
    /**
     * Because the object implements the function type, it is invoked directly. The trailing
     * WebView cast throws ClassCastException if the built view is not a WebView.
     */
    override fun invoke(context: Context, defStyleAttr: Int, defStyleRes: Int): WebView {
        // Entries match by Class equality, so WebView::class.java matches neither View nor any
        // other listed class. It reaches the else branch of whichever table runs.
        val type: Class<*> = WebView::class.java
        // Both values must be zero for the unstyled table. A call such as (ctx, 0, someRes) still
        // goes to the styled one.
        return if (defStyleAttr == 0 && defStyleRes == 0) {
            when (type) {
                // Where a framework class and its AppCompat version share an entry, the AppCompat
                // version is built. Button has its own entry, so it stays a framework Button.
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(context)
                Button::class.java -> Button(context)
                ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(context, null)
                EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(context, null)
                Spinner::class.java -> Spinner(context)
                ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(context, null)
                CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(context, null)
                RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(context)
                // RadioGroup appears only in this table, so styled requests for it fall to
                // ViewFactory.create.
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
                // Even without style arguments, SwitchCompat becomes a SwitchView given
                // R.attr.switchStyle.
                SwitchCompat::class.java -> SwitchView(context, R.attr.switchStyle)
                else -> ViewFactory.createDefault(WebView::class.java, context)
            } as WebView
        } else {
            // Framework widgets get both style values through their four-argument constructors.
            // AppCompat widgets, RecyclerView, Toolbar and FloatingActionButton get only
            // defStyleAttr, so defStyleRes has no effect on them.
            when (type) {
                TextView::class.java -> TextView(context, null, defStyleAttr, defStyleRes)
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
                RecyclerView::class.java -> RecyclerView(context, null, defStyleAttr)
                Toolbar::class.java -> Toolbar(context, null, defStyleAttr)
                // View comes after the specific widgets, yet matching is exact, so its position
                // does not affect which entry is chosen.
                View::class.java -> View(context, null, defStyleAttr, defStyleRes)
                FloatingActionButton::class.java -> FloatingActionButton(context, null, defStyleAttr)
                // SwitchView takes defStyleAttr here, replacing the switchStyle attribute used on
                // the unstyled path, and defStyleRes is not passed.
                SwitchCompat::class.java -> SwitchView(context, defStyleAttr)
                // Only the styled table lists CustomViewFactory. An unstyled request for it would
                // use ViewFactory.createDefault.
                CustomViewFactory::class.java -> CustomViewFactory(context, null, defStyleAttr)
                else -> ViewFactory.create(WebView::class.java, context, defStyleAttr, defStyleRes)
            } as WebView
        }
    }
}
