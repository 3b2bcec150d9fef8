/*
 * Connects the AndroidX biometric API to the PIN key store so that a PIN cipher can be unlocked
 * only by a strong biometric. canAuthenticate reports whether such a biometric is usable.
 * createBiometricPrompt builds a prompt whose callback sends results to the caller's lambdas. That
 * prompt is then passed to showBiometricPrompt, which picks an encrypting or decrypting cipher by
 * mode and asks the prompt to authenticate it. Failures while setting up the cipher go to onError
 * and are reported as PinEvent.BiometricError.
 */
package com.yandex.bank.feature.pin.internal.domain.biometric

import android.annotation.SuppressLint
import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import callback.BiometricPromptCallback
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.pin.api.entities.BiometricHelper
import com.yandex.bank.feature.pin.internal.domain.PinCryptographyManager
import events.PinEvent
import javax.crypto.Cipher
import reporting.ErrorReporter
import scopes.fragmentScope

internal class BiometricHelperImpl(context: Context) : BiometricHelper {

    private val biometricManager = BiometricManager.from(context)

    /**
     * True only when a strong-class biometric is available and ready; weaker biometrics and device
     * credentials do not count.
     */
    override fun canAuthenticate(): Boolean =
        biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) ==
            BiometricManager.BIOMETRIC_SUCCESS

    @SuppressLint("ObsoleteSdkInt")
    override fun showBiometricPrompt(
        currentFragment: Fragment,
        mode: BiometricHelper.PromptMode,
        biometricPrompt: BiometricPrompt,
        content: BiometricHelper.PromptContent,
        pinCryptographyManager: PinCryptographyManager,
        onError: (Throwable) -> Unit,
    ) {
        // Runs through the fragment scope's launchWhenStarted, so failures in key lookup or cipher
        // setup are caught below rather than thrown to the caller.
        currentFragment.fragmentScope().launchWhenStarted {
            try {
                // Encrypt builds a fresh AES/GCM cipher from the stored secret key without passing
                // an IV, while Decrypt takes a cipher the manager has already initialized.
                val cipher = when (mode) {
                    BiometricHelper.PromptMode.Encrypt ->
                        Cipher.getInstance("AES/GCM/NoPadding").apply {
                            init(Cipher.ENCRYPT_MODE, pinCryptographyManager.getSecretKey())
                        }
                    BiometricHelper.PromptMode.Decrypt -> pinCryptographyManager.getInitializedCipherForDecryption()
                }
                // Wrapping the cipher in a CryptoObject ties it to this authentication, and the
                // unlocked object arrives later through the prompt callback, not here.
                biometricPrompt.authenticate(
                    buildPromptInfo(currentFragment.requireContext(), content),
                    BiometricPrompt.CryptoObject(cipher)
                )
            } catch (e: Throwable) {
                onError(e)
                ErrorReporter.instance.report(PinEvent.BiometricError(e, mode.name, true))
            }
        }
    }

    /**
     * Its callback maps success, cancel and integer error codes to the three lambdas.
     */
    override fun createBiometricPrompt(
        activity: FragmentActivity,
        onSuccess: (BiometricPrompt.CryptoObject) -> Unit,
        onCancel: () -> Unit,
        onError: (Int) -> Unit,
    ) = BiometricPrompt(activity, BiometricPromptCallback(onSuccess, onCancel, onError))

    /**
     * Confirmation is turned off, so a passive biometric finishes without an extra tap; with
     * strong-only authenticators the builder needs the negative button text.
     */
    private fun buildPromptInfo(
        context: Context,
        content: BiometricHelper.PromptContent,
    ): BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(content.title.toCharSequence(context))
        .setNegativeButtonText(content.negativeButtonText.toCharSequence(context))
        .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        .setConfirmationRequired(false)
        .build()
}
