package com.yandex.bank.core.common.utils.theme

import com.yandex.bank.core.common.data.network.dto.ThemedParameter
import images.ImageModel
import com.yandex.bank.core.utils.ImageLoadOptions

/**
 * Создает ImageModel по ThemedParameter.
 * Если по какой-то причине хочется поведения с фоллбэками, то лучше использовать
 * [createFallbackThemedImage]
 */
fun createNonNullableUrlImageByTheme(theme: ThemedParameter<String>): ImageModel {
    return with(theme) {
        // Both URLs are used as given, even if they are equal; a config without a dark one uses the light one.
        createThemedImage(light, dark ?: light) { ImageModel.Url(it, loadOptions = ImageLoadOptions.Standard) }
    }
}

/**
 * Подменяет отсутствующие параметры на альтернативные в теме, в том порядке, в каком они записаны у нас
 * в этом методе:
 * - есть обе строки: [dark] и [light] => по картинке на каждый
 * - есть только [light] => light для обоих тем
 * - есть только [dark] => dark для обоих тем
 * - иначе => null
 */
fun createFallbackThemedImage(
    light: String?,
    dark: String?,
    imageModelCreateCallback: (String) -> ImageModel
): ImageModel? {
    // When both strings exist, the callback runs twice, light first. When only one exists, the
    // result is that plain model, not ImageModel.Themed.
    return when {
        light != null && dark != null -> combineThemeImages(
            imageModelCreateCallback(light),
            imageModelCreateCallback(dark)
        )

        light != null -> imageModelCreateCallback(light)
        dark != null -> imageModelCreateCallback(dark)
        else -> null
    }
}

/**
 * Создает [ImageModel.Themed] из двух ссылок, модель для каждой ссылки создается через
 * [imageModelCreateCallback].
 */
fun createThemedImage(
    lightUrl: String,
    darkUrl: String,
    imageModelCreateCallback: (url: String) -> ImageModel
): ImageModel {
    return combineThemeImages(
        imageModelCreateCallback(lightUrl),
        imageModelCreateCallback(darkUrl)
    )
}

/**
 * Из двух моделек сформирует одну [ImageModel.Themed]
 */
fun combineThemeImages(lightThemeImage: ImageModel, darkThemeImage: ImageModel): ImageModel = ImageModel.Themed(
    ThemedImagePair(lightThemeImage, darkThemeImage)
)

/**
 * Если одна из или обе картинки = null, то вернется не пердставление для обеих тем, а та картинка, которая есть.
 * Если обе есть, то вернется [ImageModel.Themed].
 * Ок, ну и если null и null, то вернется null. А вы как хотели
 */
fun combineNullableThemeImages(lightThemeImage: ImageModel?, darkThemeImage: ImageModel?): ImageModel? {
    // Unlike createFallbackThemedImage, the models are already built here, so no callback runs.
    return when {
        lightThemeImage != null && darkThemeImage != null -> combineThemeImages(
            lightThemeImage,
            darkThemeImage
        )

        // Light is returned alone only when dark is null. When both are null, the else branch
        // returns null.
        lightThemeImage != null -> lightThemeImage
        else -> darkThemeImage
    }
}
