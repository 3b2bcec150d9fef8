/*
 * Supplies get-on balloons with fixed tail geometry, one blue background for both day and night,
 * and no outline or shadow. The layout view, geometry and color are read once at construction and
 * then returned for every balloon. createView refills the single inflated view for the given
 * balloon and returns that same instance, so each call overwrites the previous balloon's content.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.yandex.mapkit.navigation.transport.layer.balloons.Balloon

class MasstransitGetOnBalloonTextureFactory(
    private val context: Context
) : SingleViewBalloonTextureFactory() {
    /**
     * Inflated without a parent and shared by every createView call.
     */
    private val view = LayoutInflater.from(context)
        .inflate(R.layout.mapkit_transport_layout_masstransit_get_on_balloon, null)

    private val balloonParams: BalloonParams = context.resources.run {
        BalloonParams(
            tailHalfWidth = getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_size_corner_leg),
            tailHeight = getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_size_corner_leg_inner_part),
            tailBottomSideWidth = getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_width_center_leg),
            tailBottomSideHeight = getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_height_center_leg),
            mergeOffset = getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_leg_offset),
            outgoingRoundness = getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_corner_radius)
        )
    }

    private val backgroundColor = ContextCompat
        .getColor(context, R.color.mapkit_transport_balloon_new_blue)

    override fun getBalloonParams(balloon: Balloon, isNightMode: Boolean) = balloonParams

    override fun getDayBackgroundColor(balloon: Balloon, isNightMode: Boolean) = backgroundColor

    /**
     * Night returns the day color too, so isNightMode does not change the background.
     */
    override fun getNightBackgroundColor(balloon: Balloon, isNightMode: Boolean) = backgroundColor

    override fun getOutlineParams(balloon: Balloon, isNightMode: Boolean): OutlineParams? = null

    override fun getShadowParams(balloon: Balloon, isNightMode: Boolean): ShadowParams? = null

    override fun createView(balloon: Balloon, isNightMode: Boolean): View {
        // The balloon must carry get-on data, because a null masstransitGetOn throws
        // NullPointerException here.
        val getOn = balloon.masstransitGetOn!!
        setupGetOnTable(
            view.findViewById(R.id.masstransit_get_on_table),
            getOn,
            context,
            isNightMode
        )
        return view
    }
}
