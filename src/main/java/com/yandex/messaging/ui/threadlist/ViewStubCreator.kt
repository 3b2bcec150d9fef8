/*
 * Produces the ViewStub that ThreadListUi uses for its zero screen, from a context and two style
 * values. ViewStub is compared by exact class equality with a fixed table of widget classes, but
 * the table has no ViewStub entry. Both branches therefore always end at
 * CustomViewFactory.createView: with the context alone when both values are zero, and with the
 * context and both values otherwise. The factory's result is cast to ViewStub, so it must return a
 * ViewStub or the call throws ClassCastException.
 */
package com.yandex.messaging.ui.threadlist

import android.content.Context
import android.view.View
import android.view.ViewStub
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
import switchview.SwitchView
import viewdsl.CustomViewFactory

/**
 * A function value of arity 3 that produces a ViewStub.
 */
object ViewStubCreator : (Context, Int, Int) -> ViewStub { 

     /**
      * p1 is the context, and p2 and p3 are the style values; they reach only the factory call in
      * the styled branch.
      */
     override fun invoke(p1: Context, p2: Int, p3: Int): ViewStub {
         // (0, 0), which ThreadListUi passes, selects the first branch; any nonzero value selects
         // the second.
         return if (p2 == 0 && p3 == 0) {
             // Every entry here is false for ViewStub, so evaluation runs through the whole list
             // before reaching the factory fallback.
             when {
                            ViewStub::class.java == TextView::class.java || ViewStub::class.java == AppCompatTextView::class.java -> AppCompatTextView(p1)
                            ViewStub::class.java == Button::class.java -> Button(p1)
                            ViewStub::class.java == ImageView::class.java || ViewStub::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null)
                            ViewStub::class.java == EditText::class.java || ViewStub::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null)
                            ViewStub::class.java == Spinner::class.java -> Spinner(p1)
                            ViewStub::class.java == ImageButton::class.java || ViewStub::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null)
                            ViewStub::class.java == CheckBox::class.java || ViewStub::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null)
                            ViewStub::class.java == RadioButton::class.java || ViewStub::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1)
                            ViewStub::class.java == RadioGroup::class.java -> RadioGroup(p1)
                            ViewStub::class.java == CheckedTextView::class.java -> CheckedTextView(p1)
                            ViewStub::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1)
                            ViewStub::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1)
                            ViewStub::class.java == RatingBar::class.java || ViewStub::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1)
                            ViewStub::class.java == SeekBar::class.java || ViewStub::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null)
                            ViewStub::class.java == ProgressBar::class.java -> ProgressBar(p1)
                            ViewStub::class.java == Space::class.java -> Space(p1)
                            // The BrickSlotView and RecyclerView entries match in their own
                            // creators but not here.
                            ViewStub::class.java == BrickSlotView::class.java -> BrickSlotView(p1)
                            ViewStub::class.java == RecyclerView::class.java -> RecyclerView(p1, null)
                            // ViewStub is a View subclass, yet this entry is false: == on Class
                            // objects requires the exact same class, not a subtype.
                            ViewStub::class.java == View::class.java -> View(p1)
                            ViewStub::class.java == Toolbar::class.java -> Toolbar(p1, null)
                            ViewStub::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null)
                            // This is the last entry, and nothing above matched. The fallback
                            // CustomViewFactory.createView(ViewStub class, context) produces the
                            // result, which is then cast to ViewStub.
                            ViewStub::class.java == SwitchCompat::class.java -> SwitchView(p1, com.yandex.passport.R.attr.switchStyle)
                            else -> CustomViewFactory.createView(ViewStub::class.java, p1)
                        }
                     as ViewStub
         } else {
             // The styled table pairs platform widgets with four-argument constructors, and gives
             // AppCompat widgets, RecyclerView, Toolbar, FloatingActionButton and SwitchView p2
             // alone, but none of it applies to ViewStub.
             when {
                            ViewStub::class.java == TextView::class.java -> TextView(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatTextView::class.java-> AppCompatTextView(p1, null, p2)
                            ViewStub::class.java == Button::class.java -> Button(p1, null, p2, p3)
                            ViewStub::class.java == ImageView::class.java -> ImageView(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatImageView::class.java -> AppCompatImageView(p1, null, p2)
                            ViewStub::class.java == EditText::class.java -> EditText(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatEditText::class.java -> AppCompatEditText(p1, null, p2)
                            ViewStub::class.java == Spinner::class.java -> Spinner(p1, null, p2, p3)
                            ViewStub::class.java == ImageButton::class.java -> ImageButton(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatImageButton::class.java -> AppCompatImageButton(p1, null, p2)
                            ViewStub::class.java == CheckBox::class.java -> CheckBox(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatCheckBox::class.java -> AppCompatCheckBox(p1, null, p2)
                            ViewStub::class.java == RadioButton::class.java -> RadioButton(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatRadioButton::class.java -> AppCompatRadioButton(p1, null, p2)
                            ViewStub::class.java == CheckedTextView::class.java -> CheckedTextView(p1, null, p2, p3)
                            ViewStub::class.java == AutoCompleteTextView::class.java -> AutoCompleteTextView(p1, null, p2, p3)
                            ViewStub::class.java == MultiAutoCompleteTextView::class.java -> MultiAutoCompleteTextView(p1, null, p2, p3)
                            ViewStub::class.java == RatingBar::class.java -> RatingBar(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatRatingBar::class.java -> AppCompatRatingBar(p1, null, p2)
                            ViewStub::class.java == SeekBar::class.java -> SeekBar(p1, null, p2, p3)
                            ViewStub::class.java == AppCompatSeekBar::class.java -> AppCompatSeekBar(p1, null, p2)
                            ViewStub::class.java == ProgressBar::class.java -> ProgressBar(p1, null, p2, p3)
                            ViewStub::class.java == Space::class.java -> Space(p1, null, p2, p3)
                            ViewStub::class.java == BrickSlotView::class.java -> BrickSlotView(p1, p2, p3)
                            ViewStub::class.java == RecyclerView::class.java -> RecyclerView(p1, null, p2)
                            ViewStub::class.java == Toolbar::class.java -> Toolbar(p1, null, p2)
                            // As in the unstyled branch, the View entry does not match a ViewStub.
                            ViewStub::class.java == View::class.java -> View(p1, null, p2, p3)
                            ViewStub::class.java == FloatingActionButton::class.java -> FloatingActionButton(p1, null, p2)
                            // The list ends without a match, so CustomViewFactory.createView gets
                            // the ViewStub class, the context and both style values; for example,
                            // (ctx, 3, 0) is forwarded as is.
                            ViewStub::class.java == SwitchCompat::class.java -> SwitchView(p1, p2)
                            else -> CustomViewFactory.createView(ViewStub::class.java, p1, p2, p3)
                        }
                     as ViewStub
         }
     }
 }
