/*
 * A FrameLayout-based dialog view that a dialog host displays through HostedDialog and queries for
 * listeners through DialogListenersProvider. One static event listener is shared by every
 * instance: setViewEventListener replaces it, and getEventListener returns it as both the
 * button-tap and the scroll-direction listener. Attaching to a window registers the view as a
 * pre-draw listener, and detaching unregisters it, so that registration lasts only while the view
 * is attached.
 */
package ru.yandex.taxi.widget.dialog;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import animation.DefaultUiCameraModeViewImpl;

import clicks.ViewBindings;

import closereasons.ViewCreator;

import dialoghost.HostedDialog;

import dialogs.ButtonTapsListener;
import dialogs.DialogListenersProvider;
import dialogs.ScrollDirectionListener;

import events.CommunicationFullScreenInfoBinding;

import java.util.Objects;

import listeners.CardStateInteractorImpl;

import ru.yandex.mobile.gasstations.R;
import ru.yandex.taxi.analytics.AnalyticsContext;
import ru.yandex.taxi.analytics.DialogCloseReason;

import sharing.OpenNativeSharingActionConverter;

import com.yandex.messaging.internal.storage.ParamNullChecks;

/**
 * The lint suppression covers the missing standard Context constructors, so this view is created
 * in code by subclasses and is not inflated from XML; D is bound to the subclass's own type.
 */
@SuppressLint("ViewConstructor")
public class BaseDialog<D extends BaseDialog<D>> extends FrameLayout implements ViewTreeObserver.OnPreDrawListener, HostedDialog, DialogListenersProvider {

    public static final OpenNativeSharingActionConverter SHARING_ACTION_CONVERTER = new OpenNativeSharingActionConverter();

    public static final ViewCreator BUTTON_TAPPED_CLOSE;

    public static final ViewCreator BACK_PRESSED_CLOSE;

    public static final ViewCreator TOUCH_OUTSIDE_CLOSE;

    /**
     * Static and mutable, so replacing it affects every dialog, including ones already shown; the
     * static initializer gives it a default before any instance exists.
     */
    public static CommunicationFullScreenInfoBinding eventListener;

    static {
        DialogCloseReason buttonTapped = DialogCloseReason.BUTTON_TAPPED;
        BUTTON_TAPPED_CLOSE = new ViewCreator();
        DialogCloseReason backPressed = DialogCloseReason.BACK_PRESSED;
        BACK_PRESSED_CLOSE = new ViewCreator();
        DialogCloseReason touchOutside = DialogCloseReason.TOUCH_OUTSIDE;
        TOUCH_OUTSIDE_CLOSE = new ViewCreator();
        // setViewEventListener keeps this non-null too, because a null argument installs a fresh
        // default instead.
        eventListener = new CardStateInteractorImpl();
    }

    public enum ButtonsOrientation {
        HORIZONTAL,
        VERTICAL
    }

    public static final class Placeholder {
    }

    // A null listener falls back to the default implementation.
    public static void setViewEventListener(CommunicationFullScreenInfoBinding listener) {
        if (listener == null) {
            BaseDialog.eventListener = new CardStateInteractorImpl();
            return;
        }
        BaseDialog.eventListener = listener;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow; without that, the tree observer would
        // keep calling back into a detached view.
        getViewTreeObserver().addOnPreDrawListener(this);
        CommunicationFullScreenInfoBinding communicationFullScreenInfoBinding = eventListener;
        getAnalyticsContext();
        // Throws NullPointerException on attach if the public field was set to null directly
        // rather than through setViewEventListener.
        Objects.requireNonNull(communicationFullScreenInfoBinding);
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        if (ButtonsOrientation.VERTICAL == null) {
            getViewTreeObserver().removeOnPreDrawListener(this);
            DefaultUiCameraModeViewImpl.animateBackground(this, R.color.transparent, R.color.half_transparent_black, 200L);
            throw null;
        }
        // Returning true lets the current drawing pass proceed; false would cancel the frame.
        return true;
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        motionEvent.getAction();
        return super.onTouchEvent(motionEvent);
    }

    @Override // android.view.View
    public final boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is the back key, so its release is consumed here and never reaches the
        // superclass handling.
        if (4 == keyCode) {
            return true;
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public AnalyticsContext getAnalyticsContext() {
        return null;
    }

    @Override // dialogs.DialogListenersProvider
    public ButtonTapsListener getButtonTapsListener() {
        // Subclasses that override getEventListener change this listener and the scroll-direction
        // listener together.
        return getEventListener();
    }

    public Runnable getDismissListener() {
        return null;
    }

    @Override // dialoghost.HostedDialog
    public final View getDialogView() {
        // The host adds this object itself to its layout, since the dialog is the view.
        return this;
    }

    public CommunicationFullScreenInfoBinding getEventListener() {
        return eventListener;
    }

    public ImageView getHeaderImageView() {
        throw null;
    }

    public ScrollDirectionListener getScrollDirectionListener() {
        return getEventListener();
    }

    public String getTitle() {
        return null;
    }

    @Override // dialoghost.HostedDialog
    public final void onLayoutChanged() {
    }

    public void setDebounceClickListener(Runnable runnable) {
        ViewBindings.setDebounceClickListener(this, runnable);
    }

    public void setVisible(boolean visible) {
        ParamNullChecks.setVisible(this, visible);
    }

    protected BaseDialog() {
        // Passes a null Context up to FrameLayout; the constructor is protected, so only
        // subclasses or classes in this package can create instances.
        super(null);
    }
}
