package com.yandex.passport.internal.ui.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.j_2;

import unnamed.i_2;

/**
 * Only ON_CREATE and ON_DESTROY reach the receiver, and nothing is dispatched when onAny is set.
 */
public class ScreenshotDisabler_LifecycleAdapter implements j_2 {
    public final ScreenshotDisabler mReceiver;

    public ScreenshotDisabler_LifecycleAdapter(ScreenshotDisabler receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public final void a(Lifecycle.Event event, boolean onAny, i_2 logger) {
        boolean hasLogger = logger != null;
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                // With an i_2 present, the receiver is called only if its check for the method
                // name returns true.
                if (!hasLogger || logger.a("onCreate")) {
                    this.mReceiver.onCreate();
                }
                return;
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.a("onDestroy")) {
                    this.mReceiver.onDestroy();
                }
            }
        }
    }
}
