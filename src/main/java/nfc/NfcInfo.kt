package nfc

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter

/** The device's NFC as the bank server is told about it: whether it has NFC, has it on, and can emulate a card. */
class NfcInfo(private val context: Context) {

    fun hasNfcFeature(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)

    fun isNfcEnabled(): Boolean = NfcAdapter.getDefaultAdapter(context)?.isEnabled == true

    fun isHceSupported(): Boolean = context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
}
