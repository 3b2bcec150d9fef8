/*
 * A row of five star buttons for picking a rating from 1 to 5. The constructor adds five ImageView
 * children, each with a ripple background and a RatingStarClickListener built from this view and
 * the star's 1-based position. selectRating is the public route to the private setter. The setter
 * records the value, switches each child between the filled and outline drawables, and then
 * reports the value to onRatingChangeListener if one is set.
 */
package com.yandex.messaging.ui.calls.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import rating.RatingStarClickListener;

import java.util.Iterator;

import kotlin.collections.IntIterator;

import core.Unit;

import ru.yandex.mobile.gasstations.R;

import util.ActivityDrawables;

import functions.Function1;

public final class RatingView extends LinearLayout {
    public Function1<? super Integer, Unit> onRatingChangeListener;
    public int selectedRating;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        for (int i = 0; i < 5; i++) {
            TypedValue outValue = new TypedValue();
            // Resolves the theme's borderless ripple into outValue, and its resourceId becomes
            // each star's background below.
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
            ImageView imageView = new ImageView(getContext());
            // 48dp star with 12dp padding
            DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();
            // The int cast truncates, so at density 2.625 the side is 126 px and the padding is 31
            // px rather than 31.5.
            int pxFromDp = (int) (48 * displayMetrics.density);
            DisplayMetrics displayMetrics2 = imageView.getContext().getResources().getDisplayMetrics();
            int pxFromDp2 = (int) (12 * displayMetrics2.density);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(pxFromDp, pxFromDp));
            imageView.setPadding(pxFromDp2, pxFromDp2, pxFromDp2, pxFromDp2);
            imageView.setImageResource(R.drawable.msg_calls_feedback_star);
            imageView.setBackgroundResource(outValue.resourceId);
            // ratings are 1-based
            imageView.setOnClickListener(new RatingStarClickListener(this, i + 1));
            addView(imageView);
        }
    }

    public static void selectRating(RatingView ratingView, int i) {
        ratingView.setSelectedRating(i);
    }

    private final void setSelectedRating(int value) {
        this.selectedRating = value;
        // Reading until as a half-open range, rating 3 fills children 0 to 2 here and the next
        // loop empties 3 and 4. For an index with no child, getChildAt returns null and the index
        // is skipped.
        Iterator<Integer> it = ActivityDrawables.until(0, value).iterator();
        while (it.hasNext()) {
            View childAt = getChildAt(((IntIterator) it).nextInt());
            ImageView imageView = childAt instanceof ImageView ? (ImageView) childAt : null;
            if (imageView != null) {
                imageView.setImageResource(R.drawable.msg_calls_feedback_star_filled);
            }
        }
        Iterator<Integer> it2 = ActivityDrawables.until(this.selectedRating, 5).iterator();
        while (it2.hasNext()) {
            int index = ((IntIterator) it2).nextInt();
            View childAt2 = getChildAt(index);
            ImageView imageView2 = childAt2 instanceof ImageView ? (ImageView) childAt2 : null;
            if (imageView2 != null) {
                imageView2.setImageResource(R.drawable.msg_calls_feedback_star);
            }
        }
        // The listener fires on every call, even when the value is unchanged. With no listener
        // set, the update is silent.
        Function1<? super Integer, Unit> function1 = this.onRatingChangeListener;
        if (function1 != null) {
            function1.invoke(Integer.valueOf(this.selectedRating));
        }
    }

    /**
     * Unchecked cast from the wildcard type that the setter stores.
     */
    public final Function1<Integer, Unit> getOnRatingChangeListener() {
        return (Function1<Integer, Unit>) this.onRatingChangeListener;
    }

    public final void setOnRatingChangeListener(Function1<? super Integer, Unit> function1) {
        this.onRatingChangeListener = function1;
    }
}
