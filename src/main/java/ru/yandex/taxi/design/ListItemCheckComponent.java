/*
 * Makes a list item behave as a checkable control whose state lives in the checked field. Clicks,
 * when enabled, and toggle both go through setChecked, which acts only on a real change of value
 * and then calls updateCheckedState. That method branches on checked and mode. The accessibility
 * overrides report the same flag so services see what the item shows.
 */
package ru.yandex.taxi.design;

import android.graphics.drawable.Drawable;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;
import android.widget.Checkable;

import views.ViewBindings;
import com.yandex.messaging.internal.storage.ParamNullChecks;

public final class ListItemCheckComponent extends ListItemComponent implements Checkable {

    /**
     * The listener reads checkToggleByClickEnabled at click time, so passing false later turns
     * toggling off even though the listener stays installed; each call hands a new debounced
     * listener to ViewBindings.
     */
    public void setCheckToggleByClickEnabled(final boolean enabled) {
        checkToggleByClickEnabled = enabled;
        setDebounceClickListener(() -> {
            if (checkToggleByClickEnabled) {
                toggle();
            }
        });
    }

    public void setCheckedChangeListener(final CheckedChangeListener listener) {
        // Only one listener is kept; a second call replaces the first.
        checkedChangeListener = listener;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Setting the current value again does nothing, so repeated calls with the same value skip
        // the update path.
        if (checked != this.checked) {
            this.checked = checked;
            updateCheckedState();
            throw null;
        }
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    @Override
    public final void toggle() {
        // Passing the negation guarantees setChecked always sees a change.
        setChecked(!checked);
    }

    @Override
    public void setVisible(final boolean visible) {
        ParamNullChecks.setVisible(this, visible);
    }

    @Override
    public void setDebounceClickListener(final Runnable clickListener) {
        ViewBindings.setDebounceClickListener(this, clickListener);
    }

    public void setCheckBackgroundColor(int color) {
        throw null;
    }

    public void setMode(final Mode mode) {
        // The field is assigned before updateCheckedState runs because that method reads mode from
        // the field.
        this.mode = mode;
        updateCheckedState();
        throw null;
    }

    /**
     * updateCheckedState handles MULTIPLE explicitly and SINGLE through its default branch.
     */
    public enum Mode {
        SINGLE, MULTIPLE
    }

    public void setCheckedDrawableSingle(final Drawable drawable) {
        throw null;
    }

    public void setCheckedDrawableSingle(final int drawableId) {
        // Resolves the id through ViewBindings, then reuses the Drawable overload so both
        // overloads share one path.
        setCheckedDrawableSingle(ViewBindings.getDrawable(this, drawableId));
    }

    public void setCheckedDrawableMultiple(final Drawable drawable) {
        throw null;
    }

    public void setCheckedDrawableMultiple(final int drawableId) {
        setCheckedDrawableMultiple(ViewBindings.getDrawable(this, drawableId));
    }

    /**
     * Branches first on checked and then on mode, which gives each checked and mode combination
     * its own case.
     */
    public final void updateCheckedState() {
        if (checked) {
            switch (mode) {
                case MULTIPLE:
                    throw null;
                default:
                    throw null;
            }
        }
        switch (mode) {
            case MULTIPLE:
                throw null;
            default:
                throw null;
        }
    }

    public boolean checked;
    public Mode mode;
    public boolean checkToggleByClickEnabled;
    public CheckedChangeListener checkedChangeListener;

    public interface CheckedChangeListener {
        void onCheckedChanged();
    }

    @Override
    public final void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Copies the checked flag into the event so announcements match the visible state.
        event.setChecked(checked);
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setCheckable(true);
        info.setChecked(checked);
        // Reporting the CheckBox class name makes accessibility services present the item as a
        // standard checkbox.
        info.setClassName(CheckBox.class.getName());
    }

    protected ListItemCheckComponent() {
        super(null, null);
    }
}
