/*
 * Shows a message menu brick in a bottom-sheet dialog that fills the sheet, dims what is behind
 * it, and closes on an outside tap or cancel. The constructor registers an observer on the owning
 * activity's lifecycle so that the dialog is dismissed if the activity is destroyed while it is
 * open. close() is the single exit: cancel routes into it. It removes that observer before
 * dismissing, so the activity's lifecycle stops holding the observer, and through it the dialog.
 */
package com.yandex.messaging.internal.view.messagemenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.yandex.bricks.BrickSlotView;

import dialogs.MessengerBottomSheetDialog;

import errors.ErrorLogger;

import ru.yandex.mobile.gasstations.R;

import kotlin.jvm.internal.Intrinsics;

public final class MessageMenuDialog extends MessengerBottomSheetDialog implements MessageMenuBrick.Host, DialogInterface.OnCancelListener, LifecycleObserver {

    public final Activity activity;

    public final DialogDismissLifecycleObserver dismissObserver;

    public MessageMenuDialog(Activity activity, MessageMenuBrick menuBrick) {
        super(activity);
        this.activity = activity;
        this.dismissObserver = new DialogDismissLifecycleObserver(this);
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);
        BrickSlotView brickSlotView = new BrickSlotView(activity);
        // MATCH_PARENT in both directions, so the brick slot fills the sheet.
        setContentView(brickSlotView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The host is assigned before attaching, so the brick already has the host when it is
        // bound to the slot.
        menuBrick.host = this;
        menuBrick.attachTo(brickSlotView);
        // The sheet container from the bottom-sheet layout is made transparent, so only the
        // brick's own drawing shows. checkNotNull fails at once if the layout lacks that id.
        View findViewById = findViewById(R.id.design_bottom_sheet);
        Intrinsics.checkNotNull(findViewById);
        findViewById.setBackgroundResource(android.R.color.transparent);
        Window window = getWindow();
        Intrinsics.checkNotNull(window);
        // FLAG_ALT_FOCUSABLE_IM flips how this window treats the input method, so the sheet can
        // sit over an open soft keyboard instead of having to work with it.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window window2 = getWindow();
        Intrinsics.checkNotNull(window2);
        // 0.5 dims the content behind the dialog to half brightness.
        window2.setDimAmount(0.5f);
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(this.dismissObserver);
        } else {
            // The dialog can only be dismissed on destroy for lifecycle-aware activities
            ErrorLogger.fail();
        }
    }

    @Override
    public final void close() {
        Activity activity = this.activity;
        // The observer is removed first, so a later onDestroy of the activity does not try to
        // dismiss this dialog again. The check mirrors the constructor: the observer was only
        // added when the activity is a LifecycleOwner.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().removeObserver(this.dismissObserver);
        }
        dismiss();
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // A cancel comes from the back key or an outside tap, since setCanceledOnTouchOutside is
        // true. It goes through close() so that the observer is unregistered as well.
        close();
    }

    /**
     * Holds the dialog only until the owner is destroyed. onDestroy dismisses it once and then
     * clears the reference, so a second call does nothing and the dialog can be released.
     */
    public static final class DialogDismissLifecycleObserver implements DefaultLifecycleObserver {
        public androidx.appcompat.app.AppCompatDialog dialog;

        @Override
        public final void onDestroy(LifecycleOwner owner) {
            androidx.appcompat.app.AppCompatDialog dialog = this.dialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            this.dialog = null;
        }

        public DialogDismissLifecycleObserver(androidx.appcompat.app.AppCompatDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onCreate(LifecycleOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
        }

        @Override
        public final void onPause(LifecycleOwner owner) {}

        @Override
        public final void onResume(LifecycleOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
        }

        @Override
        public final void onStart(LifecycleOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
        }

        @Override
        public final void onStop(LifecycleOwner owner) {}
    }
}
