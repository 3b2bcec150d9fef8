package com.yandex.passport.internal.ui.domik;

import android.os.Parcelable;

import com.yandex.passport.api.PassportLoginAction;
import com.yandex.passport.internal.account.MasterAccount;
import com.yandex.passport.internal.entities.ClientToken;
import com.yandex.passport.internal.network.response.PaymentAuthArguments;

import java.util.EnumSet;

/** How a sign-in ended: the account signed in, the application's token if one came with it, and how it signed in. */
public interface DomikResult extends Parcelable {

    MasterAccount getMasterAccount();

    ClientToken getClientToken();

    PassportLoginAction getLoginAction();

    /** Screens still to show after a registration; none for a sign-in. */
    EnumSet<FinishRegistrationActivities> getFinishRegistrationActivities();

    String getLoginHint();

    /** What a payment's extra check needs, when the sign-in asked for one. */
    PaymentAuthArguments getPaymentAuthArguments();

    static DomikResult create(MasterAccount masterAccount, ClientToken clientToken, PassportLoginAction loginAction) {
        return new DomikResultImpl(masterAccount, clientToken, loginAction, null);
    }
}
