/*
 * Shows a login check result as one of three stacked children: an OK image, an error image or a
 * progress bar. All three start GONE and are looked up by State. Every public method routes
 * through switchState with the current state. switchState fades the previous child out while
 * sliding it up by the view's measured height, and fades the new child in while sliding it up from
 * one height below. Both animations take 150 ms, and INDETERMINATE has no child, so entering it
 * only animates the old one away.
 */
package com.yandex.passport.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.collection.ArrayMap;
import androidx.core.content.res.ResourcesCompat;

import com.yandex.passport.R;
import com.yandex.passport.internal.interaction.LoginValidationInteraction;
import com.yandex.passport.legacy.UiUtil;

public class LoginValidationIndicator extends FrameLayout {
    /**
     * INDETERMINATE is mapped to null, so switching to it shows nothing new, and switching from it
     * has nothing to hide.
     */
    public ArrayMap<State, View> viewsByState;

    public enum State {
        INDETERMINATE,
        PROGRESS,
        VALID,
        INVALID
    }

    public LoginValidationIndicator(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.state = State.INDETERMINATE;
        this.viewsByState = new ArrayMap<>();
        ImageView okView = new ImageView(getContext());
        okView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.passport_ic_login_validation_ok, getContext().getTheme()));
        okView.setVisibility(View.GONE);
        addView(okView);
        ImageView errorView = new ImageView(getContext());
        errorView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.passport_ic_login_validation_error, getContext().getTheme()));
        errorView.setVisibility(View.GONE);
        addView(errorView);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        UiUtil.tintProgressBar(getContext(), progressBar, R.color.passport_login_validation_progress_bar);
        addView(progressBar);
        this.viewsByState.put(State.INDETERMINATE, null);
        this.viewsByState.put(State.VALID, okView);
        this.viewsByState.put(State.INVALID, errorView);
        this.viewsByState.put(State.PROGRESS, progressBar);
        // Clipping is turned off so the children stay drawn while they slide a full height above
        // or below the view's bounds.
        setClipToPadding(false);
        setClipChildren(false);
    }

    public final void switchState(State oldState, State newState) {
        // A repeat of the same state starts no animation and leaves the state field unchanged.
        if (oldState == newState) {
            return;
        }
        this.state = newState;
        long duration = 150;
        View oldView = this.viewsByState.getOrDefault(oldState, null);
        View newView = this.viewsByState.getOrDefault(newState, null);
        if (oldView != null) {
            oldView.animate().setDuration(duration).alpha(0.0f).start();
            // The outgoing view keeps VISIBLE and ends at alpha 0 and one height up. For example,
            // in a 48 px tall indicator it ends at translationY -48.
            oldView.animate().setDuration(duration).translationY(-getMeasuredHeight()).start();
        }
        if (newView != null) {
            // Alpha and translation are set before start so the animations have start values:
            // transparent and one height below, moving to opaque at 0.
            newView.setAlpha(0.0f);
            newView.setVisibility(View.VISIBLE);
            newView.animate().setDuration(duration).alpha(1.0f).start();
            newView.setTranslationY(getMeasuredHeight());
            newView.animate().setDuration(duration).translationY(0.0f).start();
        }
    }

    /** Shows the state of the backend's last word on the login. */
    public final void setIsValid(LoginValidationInteraction.ValidateLoginContainer container) {
        // The result's enum name must equal a State constant's name, or valueOf throws
        // IllegalArgumentException.
        switchState(this.state, State.valueOf(container.getResult().name()));
    }

    /**
     * clearState and resetState behave the same: both animate to INDETERMINATE.
     */
    public final void clearState() {
        switchState(this.state, State.INDETERMINATE);
    }

    public final void resetState() {
        switchState(this.state, State.INDETERMINATE);
    }

    public final void showProgress() {
        switchState(this.state, State.PROGRESS);
    }

    public final void showValid() {
        switchState(this.state, State.VALID);
    }

    /**
     * Current state, which the constructor sets to INDETERMINATE; only switchState changes it
     * afterwards, and only when the new state differs.
     */
    public State state;
}
