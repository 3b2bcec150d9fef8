/*
 * Describes how a payment button receives its enabled state. applyState gets either the shared
 * NoneDisableState instance or a ReasonDisableState that holds a DisableReason.
 */
package com.yandex.payment.sdk.datasource.payment.interfaces;


public interface PaymentButton {

    public enum DisableReason {
        NoSelectedMethod,
        InvalidCvn
    }

    public abstract class DisableState {

        public static final class NoneDisableState extends DisableState {
            public static final NoneDisableState INSTANCE = new NoneDisableState();
        }

        public static final class ReasonDisableState extends DisableState {
            public final DisableReason reason;

            public ReasonDisableState(DisableReason reason) {
                super();
                // A null reason throws NullPointerException with the message "reason".
                java.util.Objects.requireNonNull(reason, "reason");
                this.reason = reason;
            }
        }
    }

    void applyState(DisableState disableState);
}
