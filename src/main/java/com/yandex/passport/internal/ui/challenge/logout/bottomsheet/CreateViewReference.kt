/*
 * Produces the ImageView that each logout option row uses as its icon, exposed as a (Context, Int,
 * Int) -> View function object so it can be passed where a view factory is expected. The outer
 * when splits on whether any style was requested. The inner when maps a widget class to a
 * constructor: AppCompat variants for the unstyled case, and constructors that take theme and
 * style for the styled one. The inner subject is fixed to ImageView, so the result is an
 * AppCompatImageView when theme and styleRes are both zero and a framework ImageView otherwise.
 */
package com.yandex.passport.internal.ui.challenge.logout.bottomsheet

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
import com.yandex.passport.R
import customviews.CustomViewFactory
import switchview.SwitchView
import viewdsl.ViewFactory

/**
 * Creates an [ImageView]; without style attributes the AppCompat variants are used.
 */
internal object CreateViewReference : (Context, Int, Int) -> View {
    /**
     * The return type narrows View to ImageView, which Kotlin allows for an override, so callers
     * such as logoutSelectButton can call setImageResource without a cast.
     */
    override fun invoke(ctx: Context, theme: Int, styleRes: Int): ImageView = when {
        // The infix or binds tighter than ==, so this reads (theme or styleRes) == 0 and holds
        // only when both are zero; for example, theme 0 and styleRes 5 give 5, which sends the
        // call to the styled branch.
        theme or styleRes == 0 ->
            when (ImageView::class.java as Class<*>) {
                TextView::class.java, AppCompatTextView::class.java -> AppCompatTextView(ctx)
                Button::class.java -> Button(ctx)
                // This is the branch an unstyled call reaches; with null attributes no XML
                // attributes are read, so only the context theme and the widget's default style
                // apply.
                ImageView::class.java, AppCompatImageView::class.java -> AppCompatImageView(ctx, null)
                EditText::class.java, AppCompatEditText::class.java -> AppCompatEditText(ctx, null)
                Spinner::class.java -> Spinner(ctx)
                ImageButton::class.java, AppCompatImageButton::class.java -> AppCompatImageButton(ctx, null)
                CheckBox::class.java, AppCompatCheckBox::class.java -> AppCompatCheckBox(ctx, null)
                RadioButton::class.java, AppCompatRadioButton::class.java -> AppCompatRadioButton(ctx)
                RadioGroup::class.java -> RadioGroup(ctx)
                CheckedTextView::class.java -> CheckedTextView(ctx)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(ctx)
                RatingBar::class.java, AppCompatRatingBar::class.java -> AppCompatRatingBar(ctx)
                SeekBar::class.java, AppCompatSeekBar::class.java -> AppCompatSeekBar(ctx, null)
                ProgressBar::class.java -> ProgressBar(ctx)
                Space::class.java -> Space(ctx)
                RecyclerView::class.java -> RecyclerView(ctx, null)
                View::class.java -> View(ctx)
                Toolbar::class.java -> Toolbar(ctx, null)
                FloatingActionButton::class.java -> FloatingActionButton(ctx, null)
                // SwitchCompat is served by SwitchView, given R.attr.switchStyle as its second
                // argument, where the styled branch passes theme instead.
                SwitchCompat::class.java ->
                    SwitchView(ctx, R.attr.switchStyle)

                else ->
                    ViewFactory.createDefaultView(ImageView::class.java, ctx)
            } as ImageView
        else ->
            when (ImageView::class.java as Class<*>) {
                // Framework widgets use the four-argument View constructor, with theme in the
                // defStyleAttr slot and styleRes as defStyleRes.
                TextView::class.java -> TextView(ctx, null, theme, styleRes)
                // AppCompat and library widgets get only a three-argument constructor here, so
                // styleRes is not passed and only theme reaches them as defStyleAttr.
                AppCompatTextView::class.java -> AppCompatTextView(ctx, null, theme)
                Button::class.java -> Button(ctx, null, theme, styleRes)
                // This is the branch a styled call reaches, producing a plain ImageView rather
                // than its AppCompat variant.
                ImageView::class.java -> ImageView(ctx, null, theme, styleRes)
                AppCompatImageView::class.java -> AppCompatImageView(ctx, null, theme)
                EditText::class.java -> EditText(ctx, null, theme, styleRes)
                AppCompatEditText::class.java -> AppCompatEditText(ctx, null, theme)
                Spinner::class.java -> Spinner(ctx, null, theme, styleRes)
                ImageButton::class.java -> ImageButton(ctx, null, theme, styleRes)
                AppCompatImageButton::class.java -> AppCompatImageButton(ctx, null, theme)
                CheckBox::class.java -> CheckBox(ctx, null, theme, styleRes)
                AppCompatCheckBox::class.java -> AppCompatCheckBox(ctx, null, theme)
                RadioButton::class.java -> RadioButton(ctx, null, theme, styleRes)
                AppCompatRadioButton::class.java -> AppCompatRadioButton(ctx, null, theme)
                CheckedTextView::class.java -> CheckedTextView(ctx, null, theme, styleRes)
                AutoCompleteTextView::class.java -> AutoCompleteTextView(ctx, null, theme, styleRes)
                MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(ctx, null, theme, styleRes)
                RatingBar::class.java -> RatingBar(ctx, null, theme, styleRes)
                AppCompatRatingBar::class.java -> AppCompatRatingBar(ctx, null, theme)
                SeekBar::class.java -> SeekBar(ctx, null, theme, styleRes)
                AppCompatSeekBar::class.java -> AppCompatSeekBar(ctx, null, theme)
                ProgressBar::class.java -> ProgressBar(ctx, null, theme, styleRes)
                Space::class.java -> Space(ctx, null, theme, styleRes)
                RecyclerView::class.java -> RecyclerView(ctx, null, theme)
                Toolbar::class.java -> Toolbar(ctx, null, theme)
                View::class.java -> View(ctx, null, theme, styleRes)
                FloatingActionButton::class.java -> FloatingActionButton(ctx, null, theme)
                // Here SwitchView receives the caller's theme value instead of R.attr.switchStyle,
                // and styleRes is not used.
                SwitchCompat::class.java -> SwitchView(ctx, theme)
                // CustomViewFactory appears only in this styled table; in the unstyled table it
                // would fall through to ViewFactory.createDefaultView.
                CustomViewFactory::class.java -> CustomViewFactory(ctx, null, theme)
                else ->
                    ViewFactory.createStyledView(ImageView::class.java, ctx, theme, styleRes)
            } as ImageView
    }
}
