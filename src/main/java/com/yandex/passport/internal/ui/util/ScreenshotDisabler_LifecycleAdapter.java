/*
 * Passes lifecycle events from an owner to a ScreenshotDisabler. ON_CREATE calls its onCreate,
 * ON_DESTROY calls its onDestroy, and any other event or onAny pass is ignored. When a
 * MethodCallsLogger is given, a call happens only if the logger approves that method name with
 * call type 1.
 */
package com.yandex.passport.internal.ui.util;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class ScreenshotDisabler_LifecycleAdapter implements GeneratedAdapter {
    /**
     * Receiver of the forwarded callbacks, fixed by the constructor.
     */
    public final ScreenshotDisabler mReceiver;

    public ScreenshotDisabler_LifecycleAdapter(ScreenshotDisabler receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public final void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The onAny pass has no matching method, so only the pass for a specific event reaches the
        // receiver.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_CREATE) {
                // With a logger present, the receiver is called only if the logger approves the
                // method name.
                if (!hasLogger || logger.approveCall("onCreate", 1)) {
                    this.mReceiver.onCreate();
                }
                return;
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                if (!hasLogger || logger.approveCall("onDestroy", 1)) {
                    this.mReceiver.onDestroy();
                }
            }
        }
    }
}
