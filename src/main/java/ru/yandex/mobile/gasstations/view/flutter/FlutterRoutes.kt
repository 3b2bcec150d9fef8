/*
 * Describes each Flutter-hosted screen as a serializable route value that the navigation layer can
 * launch as an activity screen. Every route turns itself into a deep-link string through
 * DeepLinkBuilder, using a fixed authority plus its own fields as query parameters. createIntent
 * hands the route object itself to FlutterActivity. Objects carry no data and always give the same
 * link, while data classes add their fields to the query.
 */
package ru.yandex.mobile.gasstations.view.flutter

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.github.terrakok.cicerone.androidx.ActivityScreen
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.local.JsonConverter
import ru.elranor.android.sdk.navigator.models.data.IntroStory

sealed interface FlutterRoutes : Serializable, ActivityScreen {

    /** Opens this route in FlutterActivity. */
    override fun createIntent(context: Context): Intent = FlutterActivity.createIntent(context, this)

    object DeepLinkBuilder {
        // Gives a link with no query part, because folding an empty map leaves the builder
        // untouched.
        fun buildSimpleUrl(authority: String): String {
            return buildUrl(authority, emptyMap())
        }

        // Builds "yandexgasstations://<authority>?<params>" for the Flutter side.
        fun buildUrl(authority: String, params: Map<String, String>): String {
            // Parameters are appended in the map's iteration order, which for mapOf follows
            // insertion. appendQueryParameter percent-encodes keys and values, so a storyId of "a
            // b" becomes storyId=a%20b.
            return Uri.Builder()
                .scheme("yandexgasstations")
                .authority(authority)
                .let { builder ->
                    params.entries.fold(builder) { b, (key, value) ->
                        b.appendQueryParameter(key, value)
                    }
                }
                .build()
                .toString()
        }
    }

    /**
     * Each implementation computes this in a getter, so the link is rebuilt on every read rather
     * than stored.
     */
    val route: String

    object HomeScreen : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildSimpleUrl("main")
    }

    data class SoputkaScreen(
        private val storeId: String,
    ) : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildUrl("soputka", mapOf("storeId" to storeId))
    }

    data class ReferralStoryScreen(
        private val promoCode: String,
    ) : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildUrl("referral_story", mapOf("promoCode" to promoCode))
    }

    object ReferralScreen : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildSimpleUrl("referral")
    }

    data class EvacuatorScreen(
        private val orderId: String?,
        private val needRestore: Boolean,
    ) : FlutterRoutes {

        /**
         * needRestore is always sent and orderId only when it is non-null. For orderId "42" and
         * needRestore true the query is needRestore=true&orderId=42, and for a null orderId it is
         * just needRestore=true.
         */
        override val route: String
            get() = DeepLinkBuilder.buildUrl(
                authority = "evacuator",
                params = mutableMapOf("needRestore" to needRestore.toString()).apply {
                    orderId?.let { this += "orderId" to it }
                },
            )
    }

    object TollPassScreen : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildSimpleUrl("toll_pass")
    }

    data class Story(private val storyId: String) : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildUrl("story", mapOf("storyId" to storyId))
    }

    object Filters : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildSimpleUrl("filters")
    }

    /**
     * The whole story is serialized to JSON with the shared Gson instance and sent, encoded, as a
     * single query value.
     */
    data class IntroScreen(private val story: IntroStory) : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildUrl(
                "intro_screen",
                mapOf("story" to JsonConverter.GSON.toJson(story)),
            )
    }

    data class Order(private val stationId: String) : FlutterRoutes {
        override val route: String
            get() = DeepLinkBuilder.buildUrl("order", mapOf("stationId" to stationId))
    }
}
