/*
 * A frame layout that serves as the view of a stack and consumes the touch gestures aimed at it.
 * Attaching to a window starts observation through ViewBindings, and the returned Cancelable is
 * kept so detaching can stop it. Each ACTION_DOWN clears the swipe state before the rest of the
 * event is handled. Child views cannot opt out of interception, because the request to disallow it
 * is ignored.
 */
package ru.yandex.taxi.design;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import callbacks.StackCallback;
import components.StackViewProvider;
import tasks.Cancelable;
import views.ViewBindings;
import com.yandex.messaging.internal.storage.ParamNullChecks;

public final class NotificationStackComponent extends FrameLayout implements StackViewProvider {

    public float touchDownX;
    public boolean scrollEnabled;
    public boolean touchEnabled;
    public boolean pendingReset;
    public boolean swiping;
    public boolean swipeable;
    /**
     * Set in onAttachedToWindow and cancelled in onDetachedFromWindow, so its life follows the
     * window attachment.
     */
    public Cancelable animator;
    public StackItem<?> currentItem;
    public static final int STATE_DEFAULT = 0;
    public float allItemsHeight;

    @Override
    public final View getStackView() {
        return this;
    }

    public enum UpdateOperation {
        REMOVE, ADD
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = ViewBindings.observe(this, new StackCallback(this, 1));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.cancel();
    }

    public final void updateSwipeProgress(final float touchX, final float touchY) {
        // The horizontal distance is divided by the view width and capped at 1; for example, with
        // width 400, touchX 300 and touchY 100 the result is 200 / 400 = 0.5, and a zero width
        // gives 0 instead of dividing by zero.
        final float progress = Math.min(getWidth() == 0 ? 0 : Math.abs(touchY - touchX) / getWidth(), 1f);
        if (!swipeable) {
            throw null;
        }
    }

    private float getScaledTouchSlop() {
        // The slop comes from ViewConfiguration and is already scaled for the screen density.
        return ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    private void setAllItemsHeight(final float allItemsHeight) {
        // Only a changed value is stored, so equal heights cause no further work.
        if (this.allItemsHeight != allItemsHeight) {
            this.allItemsHeight = allItemsHeight;
            throw null;
        }
    }

    @Override
    public final boolean onInterceptTouchEvent(final MotionEvent event) {
        // ACTION_DOWN begins a new gesture, so state left over from the previous one must be
        // cleared first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!swipeable) {
                throw null;
            }
            resetSwipeState();
        }
        if (!touchEnabled && !scrollEnabled) {
            throw null;
        }
        // Returning true intercepts every event that gets this far, sending it to onTouchEvent
        // instead of the children.
        return true;
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetSwipeState();
        }
        if (!swipeable) {
            throw null;
        }
        if (!touchEnabled && !scrollEnabled) {
            throw null;
        }
        return true;
    }

    /**
     * Clears the tracked item and both flags together so no later event sees a half-reset gesture.
     */
    public final void resetSwipeState() {
        currentItem = null;
        pendingReset = false;
        swiping = false;
    }

    /**
     * Left empty so children cannot stop this view from intercepting their touches.
     */
    @Override
    public final void requestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    public void setDebounceClickListener(final Runnable clickListener) {
        ViewBindings.setDebounceClickListener(this, clickListener);
    }

    public void setVisible(final boolean visible) {
        ParamNullChecks.setVisible(this, visible);
    }

    protected NotificationStackComponent() {
        super(null);
    }
}
