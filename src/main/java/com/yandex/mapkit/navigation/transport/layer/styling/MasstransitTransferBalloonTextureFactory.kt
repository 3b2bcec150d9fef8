/*
 * Builds the bitmap-source view for a mass-transit transfer balloon. A single inflated layout is
 * refilled on each createView call with the transfer's get-off info and get-on table. Geometry and
 * color are read from resources once, at construction, and returned unchanged for every balloon.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TableLayout
import androidx.core.content.ContextCompat
import com.yandex.mapkit.navigation.transport.layer.balloons.Balloon

internal class MasstransitTransferBalloonTextureFactory(
    private val context: Context
) : SingleViewBalloonTextureFactory() {

    /**
     * Inflated once with no parent and reused, so a later createView call overwrites a view
     * returned earlier.
     */
    @SuppressLint("InflateParams")
    private val view = LayoutInflater.from(context).inflate(R.layout.mapkit_transport_layout_masstransit_transfer_balloon, null)

    /**
     * Six pixel dimensions from getDimension are passed by position to BalloonParams; their order
     * must match its constructor.
     */
    private val balloonParams = context.resources.run {
        BalloonParams(
            getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_size_corner_leg),
            getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_size_corner_leg_inner_part),
            getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_width_center_leg),
            getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_height_center_leg),
            getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_leg_offset),
            getDimension(R.dimen.mapkit_transport_masstransit_manoeuvre_balloon_corner_radius)
        )
    }

    private val backgroundColor = ContextCompat.getColor(context, R.color.mapkit_transport_balloon_new_blue)

    override fun createView(balloon: Balloon, isNightMode: Boolean) = view.apply {
        // The balloon must carry a masstransitTransfer; otherwise this assertion throws a
        // NullPointerException.
        val transfer = balloon.masstransitTransfer!!
        setupGetOffInfo(
            this@MasstransitTransferBalloonTextureFactory.context, isNightMode, transfer.getOff,
            view.findViewById<View>(R.id.masstransit_get_off_info)
        )
        val getOnTable = view.findViewById<View>(R.id.masstransit_get_on_table) as TableLayout
        getOnTable.setupGetOnTable(transfer.getOn, this@MasstransitTransferBalloonTextureFactory.context, isNightMode)
    }

    override fun getBalloonParams(balloon: Balloon, isNightMode: Boolean) = balloonParams

    override fun getDayBackgroundColor(balloon: Balloon, isNightMode: Boolean) = backgroundColor

    /**
     * Night and day return the same color, so isNightMode changes only the content that createView
     * sets up.
     */
    override fun getNightBackgroundColor(balloon: Balloon, isNightMode: Boolean) = backgroundColor

    /**
     * Null here and in getShadowParams means no outline or shadow is requested.
     */
    override fun getOutlineParams(balloon: Balloon, isNightMode: Boolean): OutlineParams? = null

    override fun getShadowParams(balloon: Balloon, isNightMode: Boolean): ShadowParams? = null
}
