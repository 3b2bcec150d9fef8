/*
 * A Parcelable payment option with no fields of its own. writeToParcel writes a single marker int,
 * 1. The creator reads and discards that int, then returns a new instance, so the writer and the
 * reader must stay in step.
 */
package com.yandex.xplat.payment.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public class TinkoffCreditOption implements PaymentOption {
    
    public TinkoffCreditOption() {
    }
    
    @Override
    public final int describeContents() {
        return 0;
    }
    
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(1);
    }
    
    public static final Parcelable.Creator<TinkoffCreditOption> CREATOR;
    
    static
    {
        CREATOR = new TinkoffCreditOption.ParcelCreator();
    }
    
    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Consuming the marker int leaves the parcel's read position after this object, ready
            // for whatever was written next.
            parcel.readInt();
            return new TinkoffCreditOption();
        }
        
        @Override
        public final Object[] newArray(int i) {
            return new TinkoffCreditOption[i];
        }
        
    }
    
}
