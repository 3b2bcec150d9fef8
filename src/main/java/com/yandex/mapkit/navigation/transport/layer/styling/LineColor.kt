/*
 * Picks an ARGB color int for drawing a mass-transit line from its transport type, optional line
 * style, guidance flag and night flag. Guidance mode draws subway lines in their own color and
 * every other type in one shared guidance color; overview mode gives each listed type its own day
 * or night resource and sends unlisted types to a fallback pair. Both paths resolve subway through
 * lineColorSubway, which falls back when no style color is present. All other colors come from
 * resources through ContextCompat, so results follow the passed context.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.yandex.mapkit.transport.masstransit.Line
import com.yandex.mapkit.transport.masstransit.TransportType

/**
 * This is the only public entry point that can reach the guidance colors; with isGuidanceMode
 * false it gives the same result as the four-argument overload.
 */
fun lineColor(
    context: Context,
    transportType: TransportType,
    style: Line.Style?,
    isGuidanceMode: Boolean,
    isNightMode: Boolean
) = if (isGuidanceMode) lineColorGuidance(context, transportType, style, isNightMode)
else lineColorOverview(context, transportType, style, isNightMode)

/**
 * Gives the same result as calling the five-argument form with isGuidanceMode false.
 */
@Suppress("unused")
fun lineColor(
    context: Context,
    transportType: TransportType,
    style: Line.Style?,
    isNightMode: Boolean
): Int {
    return lineColorOverview(context, transportType, style, isNightMode)
}

private fun lineColorGuidance(
    context: Context,
    transportType: TransportType,
    style: Line.Style?,
    isNightMode: Boolean
): Int {
    return when {
        // Subway is the only type exempt from the single guidance color.
        transportType == TransportType.UNDERGROUND -> lineColorSubway(context, style, isNightMode)
        else -> {
            val id = if (isNightMode) {
                R.color.mapkit_transport_masstransit_guidance_mode_night_color
            } else {
                R.color.mapkit_transport_masstransit_guidance_mode_day_color
            }

            // The resource is looked up through the passed context on each call, and nothing is
            // cached.
            ContextCompat.getColor(context, id)
        }
    }
}

private fun lineColorOverview(
    context: Context,
    transportType: TransportType,
    style: Line.Style?,
    isNightMode: Boolean
): Int {
    // Any type without its own branch here reaches the fallback day or night pair at the end.
    return when (transportType) {
        // A style color of 0x00FF0000 comes back as 0xFFFF0000, while a null style or null color
        // gives the fallback day or night color instead.
        TransportType.UNDERGROUND -> lineColorSubway(context, style, isNightMode)

        TransportType.BUS ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_bus_night_color
                else R.color.mapkit_transport_masstransit_bus_day_color
            )

        TransportType.MINIBUS ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_minibus_night_color
                else R.color.mapkit_transport_masstransit_minibus_day_color
            )

        TransportType.RAILWAY ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_train_night_color
                else R.color.mapkit_transport_masstransit_train_day_color
            )

        TransportType.TRAM ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_tram_night_color
                else R.color.mapkit_transport_masstransit_tram_day_color
            )

        TransportType.TROLLEYBUS ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_trolley_night_color
                else R.color.mapkit_transport_masstransit_trolley_day_color
            )

        TransportType.WATER ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_water_night_color
                else R.color.mapkit_transport_masstransit_water_day_color
            )

        else ->
            ContextCompat.getColor(
                context,
                if (isNightMode) R.color.mapkit_transport_masstransit_fallback_night_color
                else R.color.mapkit_transport_masstransit_fallback_day_color
            )
    }
}

// The line's own color is made fully opaque
private fun lineColorSubway(context: Context, style: Line.Style?, isNightMode: Boolean) =
    style?.color?.let { color ->
        Color.BLACK or color
    }
        ?: ContextCompat.getColor(
            context,
            if (isNightMode) R.color.mapkit_transport_masstransit_fallback_night_color
            else R.color.mapkit_transport_masstransit_fallback_day_color
        )
