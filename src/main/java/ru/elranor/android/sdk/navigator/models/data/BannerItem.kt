package ru.elranor.android.sdk.navigator.models.data

import android.content.Context
import android.content.Intent
import android.net.Uri
import resources.ColorResolver
import java.io.Serializable

/**
 * @property darkUrl url изображения для тёмной темы.
 * @property lightUrl url изображения для светлой темы.
 * @property clickUrl url на страницу, куда перейдет пользователь при нажатии на баннер.
 */
data class BannerItem(
    val darkUrl: String?,
    val lightUrl: String?,
    val clickUrl: String?
) : Serializable {

    /**
     * Определяет и возвращает url изображения в зависимости от контекста.
     */
    fun getUrl(context: Context): String? {
        // Any theme not reported as light gets darkUrl. Either URL may be null, and there is no
        // fallback to the other one.
        return if (!ColorResolver.isLightTheme(context)) darkUrl else lightUrl
    }

    /**
     * Обрабатывает нажатие на баннер - открывает [clickUrl], если он не пустой.
     */
    fun openUrl(context: Context) {
        // A null or empty clickUrl makes a tap do nothing.
        if (clickUrl.isNullOrEmpty()) return

        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl))
        )
    }
}
