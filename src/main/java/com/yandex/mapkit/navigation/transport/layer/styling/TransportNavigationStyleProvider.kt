/*
 * Bundles the default style providers for routes, request points, constructions, user location and
 * balloon images behind one StyleProvider. Each default is built once from the given context when
 * this object is constructed. Every accessor returns that same instance, so all callers share
 * whatever state a provider holds. Because the class is open, a subclass can override single
 * accessors and keep the other defaults.
 */
package com.yandex.mapkit.navigation.transport.layer.styling

import android.content.Context
import com.yandex.mapkit.navigation.transport.layer.ConstructionStyleProvider
import com.yandex.mapkit.navigation.transport.layer.RequestPointStyleProvider
import com.yandex.mapkit.navigation.transport.layer.RouteViewStyleProvider
import com.yandex.mapkit.navigation.transport.layer.StyleProvider
import com.yandex.mapkit.navigation.transport.layer.UserLocationStyleProvider
import com.yandex.mapkit.navigation.transport.layer.balloons.BalloonImageProvider

open class TransportNavigationStyleProvider(context: Context) : StyleProvider {
    /**
     * These fields are created eagerly, in declaration order, during construction. This class
     * keeps no reference to the context itself and only passes it to each default.
     */
    private val routeViewStyleProvider: RouteViewStyleProvider =
        DefaultRouteViewStyleProvider(context)
    private val requestPointStyleProvider: RequestPointStyleProvider =
        DefaultRequestPointStyleProvider(context)
    private val constructionStyleProvider: ConstructionStyleProvider =
        DefaultConstructionStyleProvider(context)
    private val userLocationStyleProvider: UserLocationStyleProvider =
        DefaultUserLocationStyleProvider(context)
    private val balloonImageProvider: BalloonImageProvider =
        DefaultBalloonImageProvider(context)

    /**
     * Returns the cached instance rather than a new one, so repeated calls yield the same object.
     */
    override fun routeViewStyleProvider(): RouteViewStyleProvider {
        return routeViewStyleProvider
    }

    override fun requestPointStyleProvider(): RequestPointStyleProvider {
        return requestPointStyleProvider
    }

    override fun constructionStyleProvider(): ConstructionStyleProvider {
        return constructionStyleProvider
    }

    override fun userLocationStyleProvider(): UserLocationStyleProvider {
        return userLocationStyleProvider
    }

    override fun balloonImageProvider(): BalloonImageProvider {
        return balloonImageProvider
    }
}
