/*
 * Builds the QR error messages and their on/off flag from one remote config experiment, mapping
 * each configured entry to a QrError with constant texts and a themed placeholder image.
 */
package com.yandex.bank.sdk.di.modules.features

import com.yandex.bank.core.common.utils.theme.createFallbackThemedImage
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.QrErrorMessagesExperiment
import image.ImageModel
import imagesize.ImageSize
import qrerrors.QrError
import qrerrors.QrErrorsProvider

internal class QrErrorsConfigProvider(private val config: RemoteConfig) : QrErrorsProvider {
    override fun messages(): List<QrError> {
        val messages =
            config.getExperiment(QrErrorMessagesExperiment).data.messages
        return messages.map {
            QrError(
                categories = it.categories,
                title = Text.constant(it.errorTitle),
                subtitle = Text.constant(it.errorDescription),
                image = createFallbackThemedImage(it.image?.light, it.image?.dark) { image ->
                    ImageModel.Placeholder(image, size = ImageSize.Preset.LARGE)
                },
                buttonText = it.buttonTitle?.let { buttonText -> Text.constant(buttonText) },
                buttonAction = it.buttonAction,
            )
        }
    }

    override fun isEnabled(): Boolean = config.getExperiment(QrErrorMessagesExperiment).data.isEnabled
}
