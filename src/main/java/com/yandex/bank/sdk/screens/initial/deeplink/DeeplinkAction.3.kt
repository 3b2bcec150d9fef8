package com.yandex.bank.sdk.screens.initial.deeplink

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.yandex.bank.feature.deeplink.api.BaseDeeplinkAction
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.webview.api.WebViewAppearanceOption
import com.yandex.bank.feature.webview.api.WebViewScreenParams
import com.yandex.bank.feature.webview.api.WebViewStatusBar

/**
 * Actions a deeplink can lead to; each one is [Parcelable].
 */
internal sealed interface DeeplinkAction : BaseDeeplinkAction {

    /**
     * Singletons carry no state, so the parcel holds only a placeholder int. The creator hands
     * back this same instance, so identity checks still match after a round trip.
     */
    object Upgrade : DeeplinkAction, Parcelable {

        /**
         * The written int has no meaning, but it must stay paired with the readInt in the creator,
         * or later reads from a shared parcel will start at the wrong position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Upgrade> = object : Parcelable.Creator<Upgrade> {

            override fun createFromParcel(parcel: Parcel): Upgrade? {
                // The value is discarded. It is read only to move past what writeToParcel wrote.
                parcel.readInt()
                return Upgrade
            }

            override fun newArray(size: Int): Array<Upgrade?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Redirect(
        val uri: Uri,
        val fallback: Deeplink?,
        val auth: Auth,
        val landingFirstRunQueryParam: String?
    ) : DeeplinkAction, Parcelable {

        /**
         * The write order here (uri, fallback, auth name, query param) must match the argument
         * order in RedirectCreator.createFromParcel. Reordering either side without the other
         * mixes up the fields.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(uri, flags)
            out.writeParcelable(fallback, flags)
            // Auth is stored by its constant name and read back with valueOf. A name with no
            // matching constant makes reading throw IllegalArgumentException.
            out.writeString(auth.name)
            out.writeString(landingFirstRunQueryParam)
        }

        override fun describeContents(): Int {
            return 0
        }

        enum class Auth {
            NONE, YANDEX
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Redirect> = RedirectCreator()
        }

        class RedirectCreator : Parcelable.Creator<Redirect> {

            override fun createFromParcel(parcel: Parcel): Redirect {
                // The class loader lets readParcelable resolve the Uri and Deeplink classes. uri
                // is asserted non-null, while fallback and the query param may come back null
                // because null is written for them as-is.
                return Redirect(
                    parcel.readParcelable<Uri>(Redirect::class.java.classLoader)!!,
                    parcel.readParcelable(Redirect::class.java.classLoader),
                    Auth.valueOf(parcel.readString()!!),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Redirect?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CopyText(
        val text: String,
    ) : DeeplinkAction, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(text)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<CopyText> = CopyTextCreator()
        }

        class CopyTextCreator : Parcelable.Creator<CopyText> {

            override fun createFromParcel(parcel: Parcel): CopyText {
                // text is non-null in the constructor, so a null string in the parcel throws here
                // instead of producing a CopyText with no text.
                return CopyText(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<CopyText?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Share(
        val text: String,
    ) : DeeplinkAction, Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(text)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Share> = ShareCreator()
        }

        class ShareCreator : Parcelable.Creator<Share> {

            override fun createFromParcel(parcel: Parcel): Share {
                return Share(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Share?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Same placeholder-int scheme as Upgrade.
     */
    object Faq : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Faq> = object : Parcelable.Creator<Faq> {

            override fun createFromParcel(parcel: Parcel): Faq? {
                parcel.readInt()
                return Faq
            }

            override fun newArray(size: Int): Array<Faq?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Settings : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Settings> = object : Parcelable.Creator<Settings> {

            override fun createFromParcel(parcel: Parcel): Settings? {
                parcel.readInt()
                return Settings
            }

            override fun newArray(size: Int): Array<Settings?> {
                return arrayOfNulls(size)
            }
        }
    }

    object About : DeeplinkAction, Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<About> = object : Parcelable.Creator<About> {

            override fun createFromParcel(parcel: Parcel): About {
                parcel.readInt()
                return About
            }

            override fun newArray(size: Int): Array<About?> {
                return arrayOfNulls(size)
            }
        }
    }

    object AboutBank : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AboutBank> = object : Parcelable.Creator<AboutBank> {

            override fun createFromParcel(parcel: Parcel): AboutBank {
                parcel.readInt()
                return AboutBank
            }

            override fun newArray(size: Int): Array<AboutBank?> {
                return arrayOfNulls(size)
            }
        }
    }

    object AboutDocuments : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<AboutDocuments> = object : Parcelable.Creator<AboutDocuments> {

            override fun createFromParcel(parcel: Parcel): AboutDocuments {
                parcel.readInt()
                return AboutDocuments
            }

            override fun newArray(size: Int): Array<AboutDocuments?> {
                return arrayOfNulls(size)
            }
        }
    }

    object QrSubscriptionsList : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        override fun describeContents(): Int {
            return 0
        }

        @JvmField
        val CREATOR: Parcelable.Creator<QrSubscriptionsList> = object : Parcelable.Creator<QrSubscriptionsList> {

            override fun createFromParcel(parcel: Parcel): QrSubscriptionsList {
                parcel.readInt()
                return QrSubscriptionsList
            }

            override fun newArray(size: Int): Array<QrSubscriptionsList?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class WebView(
        val url: String,
        val openKeyboardOnLoad: Boolean,
        val auth: WebViewScreenParams.Auth,
        val appearance: WebViewAppearanceOption,
        val statusBar: WebViewStatusBar?,
        val fitsSystemWindow: Boolean,
    ) : DeeplinkAction, Parcelable {

        override fun describeContents() = 0

        /**
         * There are six fields in a fixed order. Booleans are written as 1 or 0 because Parcel has
         * no boolean write on every API level, and the creator must read them in exactly this
         * order.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            with(out) {
                writeString(url)
                // Reading treats any nonzero value as true, so only 0 maps back to false.
                writeInt(if (openKeyboardOnLoad) 1 else 0)
                writeString(auth.name)
                writeParcelable(appearance, flags)
                // statusBar may be null. writeParcelable records the null, and the creator reads
                // it back as null without asserting.
                writeParcelable(statusBar, flags)
                writeInt(if (fitsSystemWindow) 1 else 0)
            }
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<WebView> = WebViewCreator()
        }

        class WebViewCreator : Parcelable.Creator<WebView> {

            /**
             * appearance is asserted non-null, matching its non-null property. statusBar stays
             * nullable.
             */
            override fun createFromParcel(parcel: Parcel): WebView {
                return WebView(
                    url = parcel.readString()!!,
                    openKeyboardOnLoad = parcel.readInt() != 0,
                    auth = WebViewScreenParams.Auth.valueOf(parcel.readString()!!),
                    appearance = parcel.readParcelable(WebView::class.java.classLoader)!!,
                    statusBar = parcel.readParcelable(WebView::class.java.classLoader),
                    fitsSystemWindow = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<WebView?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Legacy.Upgrade is a different class from the top-level Upgrade. The two are not
     * interchangeable in `is` checks or `when` branches.
     */
    sealed interface Legacy : DeeplinkAction {
        object Upgrade : Legacy, Parcelable {

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(1)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Inside Legacy, `Upgrade` resolves to Legacy.Upgrade, so this creator builds the
             * nested object and not the top-level one.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Upgrade> = object : Parcelable.Creator<Upgrade> {

                override fun createFromParcel(parcel: Parcel): Upgrade? {
                    parcel.readInt()
                    return Upgrade
                }

                override fun newArray(size: Int): Array<Upgrade?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class QrPayment(
        val url: String
    ) : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<QrPayment> = QrPaymentCreator()
        }

        class QrPaymentCreator : Parcelable.Creator<QrPayment> {

            override fun createFromParcel(parcel: Parcel): QrPayment {
                return QrPayment(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<QrPayment?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class FpsPay(
        val tokenIntentId: String
    ) : DeeplinkAction, Parcelable {

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(tokenIntentId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<FpsPay> = FpsPayCreator()
        }

        class FpsPayCreator : Parcelable.Creator<FpsPay> {

            override fun createFromParcel(parcel: Parcel): FpsPay {
                return FpsPay(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<FpsPay?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CardActivation(
        val agreementId: String?,
        val promoId: String?
    ) : DeeplinkAction, Parcelable {

        /**
         * Both ids may be null. writeString stores null, and readString returns it unchanged, so
         * neither field is asserted when read.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(agreementId)
            out.writeString(promoId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<CardActivation> = CardActivationCreator()
        }

        class CardActivationCreator : Parcelable.Creator<CardActivation> {

            /**
             * Reads must stay in the same order as the writes: agreementId first, then promoId.
             */
            override fun createFromParcel(parcel: Parcel): CardActivation {
                return CardActivation(
                    agreementId = parcel.readString(),
                    promoId = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<CardActivation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
