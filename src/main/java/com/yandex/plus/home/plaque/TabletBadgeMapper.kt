/*
 * Turns badge data into the tablet plaque model: it formats the badge text, builds a balance text
 * part and an optional glyph part, orders them and resolves a background fill. It can also load a
 * notification icon or build a counter, then assembles everything in buildPlaqueModel.
 * mapBadgeDataToTablet is the entry point that drives this sequence. The lazily built view
 * settings, glyph icon and default gradient are created on first use and reused by every later
 * call. Colour variants are picked from the theme's dark mode each time a method runs.
 */
package com.yandex.plus.home.plaque

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF

import alignment.Alignment

import badge.Accessibility
import badge.BadgePart
import badge.Level

import com.yandex.plus.core.badge.PlusBadgeInnerViewsPosition
import com.yandex.plus.core.data.common.PlusColor
import com.yandex.plus.core.data.common.PlusGradient
import com.yandex.plus.core.data.common.PlusThemedColor
import com.yandex.plus.core.strings.LocalizationType
import com.yandex.plus.ui.core.theme.PlusTheme

import content.BadgeText

import data.BadgeData
import data.BalanceFormatter

import image.ImageLoader

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import lifecycle.LifecycleScopes

import locale.LocaleProvider

import resources.ResourceProvider

import ru.yandex.taxi.common_models.net.FormattedText
import ru.yandex.taxi.plaque.api.models.PlaqueModel

import style.Background
import style.ContainerSettings
import style.ViewSettings

import text.TextViewFactory

import theme.isDark

internal class TabletBadgeMapper(
    private val context: Context,
    private val theme: PlusTheme,
    private val sizeProvider: ResourceProvider,
    private val textFactory: TextViewFactory,
    localeProvider: LocaleProvider,
    private val imageLoader: ImageLoader,
    private val localizationType: LocalizationType,
) {

    /**
     * The formatter takes the locale once, at construction, so a later locale change is not
     * reflected in formatted amounts.
     */
    private val numberFormatter = BalanceFormatter(localeProvider.getLocale())

    /**
     * The outer plaque container gets 4dp on every side; being lazy, dpToPx runs only when the
     * first plaque is built.
     */
    private val paddingsSettings = lazy {
        ContainerSettings.Paddings(
            left = sizeProvider.dpToPx(value = 4f),
            top = sizeProvider.dpToPx(value = 4f),
            right = sizeProvider.dpToPx(value = 4f),
            bottom = sizeProvider.dpToPx(value = 4f),
        )
    }
    /**
     * One instance with 4dp horizontal padding is shared by every balance badge this mapper
     * creates.
     */
    private val balanceSettings = lazy {
        ViewSettings(
            ContainerSettings(
                ContainerSettings.Paddings(
                    left = sizeProvider.dpToPx(value = 4f),
                    right = sizeProvider.dpToPx(value = 4f),
                ),
                Background.EMPTY,
            ),
            ViewSettings.Size.WrapContent,
        )
    }

    /**
     * Used when the glyph comes first, so its right padding separates it from the balance text
     * that follows.
     */
    private val glyphLeftSettings = lazy {
        ViewSettings(
            ContainerSettings(
                ContainerSettings.Paddings(
                    right = sizeProvider.dpToPx(value = 4f),
                ),
                Background.EMPTY,
            ),
            ViewSettings.Size.WrapContent,
        )
    }

    /**
     * Used when the glyph comes last, so its left padding faces the balance text before it.
     */
    private val glyphRightSettings = lazy {
        ViewSettings(
            ContainerSettings(
                ContainerSettings.Paddings(
                    left = sizeProvider.dpToPx(value = 4f),
                ),
                Background.EMPTY,
            ),
            ViewSettings.Size.WrapContent,
        )
    }

    /**
     * A single icon model is shared by all glyph badges, whatever their position.
     */
    private val glyphModel = lazy {
        BadgePart.Icon(
            sizeProvider.getGlyphDrawable(),
            "ic_plus_glyph_badge_small",
            null,
        )
    }

    /**
     * The default fill is chosen by localizationType and then cached for the mapper's lifetime.
     */
    private val defaultGradientLazy = lazy {
        when (localizationType) {
            LocalizationType.COMMON -> commonGradient
            LocalizationType.INTERNATIONAL -> internationalGradient
        }
    }

    @SuppressLint("RtlHardcoded")
    fun createBalanceBadge(
        balance: String,
        color: PlusThemedColor<PlusColor.Color>?,
    ): BadgePart.Text {
        // A null colour stays null here and is handled by the hex fallback below.
        val resolvedColor = color?.let { if (theme.isDark(context)) it.dark else it.light }
        // Missing color falls back to white; alpha is dropped for the hex string.
        val colorHex = "#%06X".format((resolvedColor?.value ?: -1) and 0xFFFFFF)
        // For example, an ARGB value of 0x80336699 masks to 0x336699 and yields "#336699". The
        // text is always size 13 with medium weight.
        val text = FormattedText.create(
            text = balance,
            textSize = 13,
            color = colorHex,
            fontWeight = FormattedText.FontWeight.MEDIUM,
        )
        // The same FormattedText both creates the view through textFactory and is stored alongside
        // it in the content.
        return BadgePart.Text(
            "widget:client:tablet:balance",
            null,
            Accessibility.EMPTY,
            balanceSettings.value,
            BadgePart.TextContent(textFactory.create(text), text),
            null,
            null,
        )
    }

    fun createGlyphBadge(
        glyphPosition: PlusBadgeInnerViewsPosition,
    ): BadgePart {
        // The settings are picked by position so the glyph's padding always faces the balance
        // text.
        return BadgePart.Glyph(
            "widget:client:tablet:glyph",
            null,
            when (glyphPosition) {
                PlusBadgeInnerViewsPosition.LEFT -> glyphLeftSettings
                PlusBadgeInnerViewsPosition.RIGHT -> glyphRightSettings
            }.value,
            Accessibility.EMPTY,
            glyphModel.value,
        )
    }

    fun buildPlaqueModel(
        badges: List<BadgePart>,
        balance: String,
        gradient: Background.Fill,
        notification: PlaqueModel.TabletPlaqueModel.Notification?,
        alignment: String?,
    ): PlaqueModel.TabletPlaqueModel {
        // The supplied fill sits under default corners inside the 4dp paddings. A null alignment
        // string becomes Alignment.Default, and the balance string becomes the plaque's
        // accessibility text.
        return PlaqueModel.TabletPlaqueModel(
            containerModel = ContainerSettings(
                paddingsSettings.value,
                Background(
                    gradient,
                    Background.DEFAULT_CORNERS,
                    false,
                ),
            ),
            alignment = alignment?.let { Alignment.Custom(it) } ?: Alignment.Default,
            levelParts = Level(
                componentId = "level:client:tablet",
                levelModel = badges,
                containerSettings = ContainerSettings.DEFAULT,
            ),
            balancePart = Accessibility(1, balance, ""),
            notificationModel = notification,
        )
    }

    fun orderBadges(
        balanceBadge: BadgePart,
        glyphBadge: BadgePart?,
        glyphBadgePosition: PlusBadgeInnerViewsPosition?,
    ): List<BadgePart> {
        // Two parts are returned only when both the glyph and its position are non-null; otherwise
        // only the balance part is returned. For example, RIGHT gives [balance, glyph].
        val sequence: List<BadgePart> = (if (glyphBadge != null) {
            when (glyphBadgePosition) {
                PlusBadgeInnerViewsPosition.RIGHT -> listOf(balanceBadge, glyphBadge)
                PlusBadgeInnerViewsPosition.LEFT -> listOf(glyphBadge, balanceBadge)
                // A glyph without a position is dropped. mapBadgeDataToTablet never reaches this
                // case because it substitutes defaultPosition first.
                null -> null
            }
        } else {
            null
        }) ?: listOf(balanceBadge)
        return sequence
    }

    suspend fun getNotification(data: BadgeData): PlaqueModel.TabletPlaqueModel.Notification? {
        val notification = data.notificationIcon

        // The icon URL follows the current theme; with no notificationIcon it is null.
        val url = notification?.let { n ->
            val isNightMode = theme.isDark(context)

            if (isNightMode) {
                n.darkIconUrl()
            } else {
                n.lightIconUrl()
            }
        }

        // An empty URL is treated like a missing one and falls back to the counter. A counter is
        // built only when it is enabled and its count is positive, so a count of 0 gives no
        // notification.
        if (url.isNullOrEmpty()) {
            val state = data.notificationCounter
            return if (state.enabled && state.count > 0) {
                PlaqueModel.TabletPlaqueModel.Notification.Counter(
                    state.count,
                    mapNotificationPosition(data.notificationPosition),
                )
            } else {
                null
            }
        } else {
            // Cancellation is rethrown; a timeout counts as a failed load.
            val result = try {
                Result.success(imageLoader.load(url).await())
            } catch (e: TimeoutCancellationException) {
                Result.failure(e)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            // Once a URL exists, a failed load returns null; it does not fall back to the counter.
            return result.getOrNull()?.let { drawable ->
                PlaqueModel.TabletPlaqueModel.Notification.Icon(
                    BadgePart.Icon(
                        drawable,
                        url,
                        url,
                    ),
                    mapNotificationPosition(data.notificationPosition),
                )
            }
        }
    }

    /**
     * Steps run in order: text, balance part, glyph, accessibility string, ordering, background
     * and notification. The notification load is the only suspending step.
     */
    suspend fun mapBadgeDataToTablet(
        data: BadgeData,
        badgeText: BadgeText,
        showNotification: Boolean,
    ): PlaqueModel.TabletPlaqueModel {
        // Amounts go through the locale formatter, while plain text is used exactly as given.
        val formattedText = when (badgeText) {
            is BadgeText.Amount -> numberFormatter.format(badgeText.amount)
            is BadgeText.Plain -> badgeText.text
        }

        val balanceBadge = createBalanceBadge(
            balance = formattedText,
            color = data.textColor,
        )

        // This variable holds the glyph position and is passed to orderBadges, not to the plaque
        // alignment.
        var alignment = data.glyphPosition

        // When the text calls for a glyph and the data gives no position, LEFT is used. Otherwise
        // the position is cleared so the badge shows the balance alone.
        val glyphBadge = if (badgeText.hasGlyph()) {
            if (alignment == null) {
                alignment = defaultPosition
            }

            createGlyphBadge(
                glyphPosition = alignment,
            )
        } else {
            alignment = null
            null
        }

        // Only amounts are passed through formatBalance for the accessibility string; plain text
        // is passed unchanged.
        val balance = when (badgeText) {
            is BadgeText.Amount -> sizeProvider.formatBalance(formattedText)
            is BadgeText.Plain -> formattedText
        }

        val badgeModels = orderBadges(
            balanceBadge = balanceBadge,
            glyphBadge = glyphBadge,
            glyphBadgePosition = alignment,
        )

        // A missing colour uses the default gradient, and a single colour becomes a solid fill.
        val gradient = when (val color = data.backgroundColor?.let { if (theme.isDark(context)) it.dark else it.light }) {
            null -> getDefaultGradient()
            is PlusColor.Color -> Background.Fill.Solid(
                color.value,
            )
            is PlusColor.Gradient -> {
                // Only the first gradient in the list is used; any later ones are ignored.
                val firstGradient = color.gradients.firstOrNull()
                // zip stops at the shorter list, so three colours with two positions give two
                // stops. Null colours make the whole list null.
                val colors = firstGradient
                    ?.let { colorStop ->
                        colorStop.colors?.let { c ->
                            c.zip(colorStop.positions)
                        }
                    }
                    ?.map { (c, p) ->
                        Background.ColorStop(
                            color = c.toInt(),
                            position = p.toFloat(),
                        )
                    }
                // Radial gradients, missing colours and an empty gradient list all fall back to
                // the default fill.
                if (firstGradient != null && colors != null) {
                    when (firstGradient) {
                        is PlusGradient.Linear -> {
                            // The direction is fixed from (0,1) to (1,0), the same as the
                            // international default, regardless of the incoming data.
                            Background.Fill.LinearGradient(
                                colors = colors,
                                start = PointF(0f, 1f),
                                end = PointF(1f, 0f),
                            )
                        }
                        is PlusGradient.Radial -> getDefaultGradient()
                    }
                } else {
                    getDefaultGradient()
                }
            }
        }

        // When notifications are off, no image load is attempted.
        val notification = if (!showNotification) {
            null
        } else {
            getNotification(data = data)
        }

        return buildPlaqueModel(
            badges = badgeModels,
            balance = balance,
            gradient = gradient,
            notification = notification,
            alignment = data.alignment,
        )
    }

    fun mapNotificationPosition(
        position: PlusBadgeInnerViewsPosition?,
    ): PlaqueModel.TabletPlaqueModel.Notification.Position {
        // A null position maps to defaultNotificationPosition, which is RIGHT.
        return when (position) {
            PlusBadgeInnerViewsPosition.LEFT -> PlaqueModel.TabletPlaqueModel.Notification.Position.LEFT
            PlusBadgeInnerViewsPosition.RIGHT -> PlaqueModel.TabletPlaqueModel.Notification.Position.RIGHT
            else -> defaultNotificationPosition
        }
    }

    /**
     * The result is the cached default picked by localizationType, so repeated calls return the
     * same instance.
     */
    fun getDefaultGradient(): Background.Fill.LinearGradient {
        return defaultGradientLazy.value
    }

    private companion object {

        /**
         * Used for the glyph when the badge text needs one but the data gives no position.
         */
        val defaultPosition = PlusBadgeInnerViewsPosition.LEFT
        val defaultNotificationPosition = PlaqueModel.TabletPlaqueModel.Notification.Position.RIGHT

        /**
         * Six fixed stops run from position 0 to 1 along the same diagonal used for incoming
         * linear gradients.
         */
        val internationalGradient = Background.Fill.LinearGradient(
            colors = listOf(
                Background.ColorStop(0xFFFCAB14.toInt(), 0f),
                Background.ColorStop(0xFFFA6641.toInt(), .12f),
                Background.ColorStop(0xFFBE40C0.toInt(), .36f),
                Background.ColorStop(0xFF505ADD.toInt(), .67f),
                Background.ColorStop(0xFF428BEB.toInt(), .84f),
                Background.ColorStop(0xFF48CCE0.toInt(), 1f),
            ),
            start = PointF(0f, 1f),
            end = PointF(1f, 0f),
        )

        /**
         * Colours and positions are paired by index, and zip drops any extra entries in the longer
         * source. The fill runs horizontally along the vertical middle.
         */
        val commonGradient = Background.Fill.LinearGradient(
            colors = LifecycleScopes.gradientColors
                .zip(LifecycleScopes.gradientPositions.toList()) { c, p ->
                    Background.ColorStop(
                        color = c,
                        position = p,
                    )
                },
            start = PointF(0f, 0.5f),
            end = PointF(1f, 0.5f),
        )
    }
}
