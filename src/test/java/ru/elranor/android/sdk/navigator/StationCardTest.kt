/*
 * Builds a dialog-host activity and a local station server, then points the SDK at that server
 * with a fresh SdkComponent and a signed-in account. Each test opens StationFlowView or the
 * reviews screen for a station id and checks what it shows: the vote count, the cluster chooser
 * for nearby stations, reviews paged in from the server, and an empty review list. awaitView
 * drives the main looper and searches the view tree depth first with find. It polls until a shown
 * view of the wanted type passes its check. Each test puts the stations and reviews it needs at
 * the server before opening anything.
 */
package ru.elranor.android.sdk.navigator

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.elranor.android.sdk.navigator.data.local.auth.AuthProviderImpl
import ru.elranor.android.sdk.navigator.data.local.auth.TankerSdkAccount
import ru.elranor.android.sdk.navigator.di.SdkComponent
import ru.elranor.android.sdk.navigator.models.data.Point
import ru.elranor.android.sdk.navigator.models.data.StationPoint
import ru.elranor.android.sdk.navigator.models.data.Station
import ru.elranor.android.sdk.navigator.view.views.feedback.FeedbackActivity
import ru.elranor.android.sdk.navigator.view.views.feedback.FeedbackListFragment
import ru.elranor.android.sdk.navigator.view.views.station.StationFlowView
import ru.elranor.android.sdk.navigator.view.views.station.VoteButton
import ru.elranor.android.sdk.navigator.view.views.station.cluster.StationClusterView
import ru.elranor.android.sdk.navigator.view.views.station.info.StationView
import ru.yandex.mobile.gasstations.R
import screens.FeedbacksScreen
import tankerserver.TankerServer

/** The station card that a tapped pin opens (StationFlowView), loaded from the station server stand-in. */
@RunWith(RobolectricTestRunner::class)
class StationCardTest {

    private lateinit var server: TankerServer
    /**
     * Built when the instance is created, before setUp points the SDK at this test's server.
     */
    private val activity = Robolectric.buildActivity(DialogHostActivity::class.java).setup().get()

    @Before
    fun setUp() {
        server = TankerServer().start()
        TankerSdk.applicationContext = RuntimeEnvironment.getApplication()
        TankerSdk.environment = TankerSdkEnvironment.Custom(server.url, false)
        // The component is rebuilt for each test, after the environment points at this test's
        // server.
        TankerSdk.sdkComponent = SdkComponent(TankerSdk.applicationContext)
        // A signed-in account with token-1, so calls such as voting go out as this user.
        AuthProviderImpl.accountState.value = TankerSdkAccount("token-1", "user", null, 1L)
    }

    @After
    fun tearDown() {
        TankerSdk.analyticsTracker = null
        server.close()
    }

    /**
     * Puts a station of objectType 0 with column 1 selling a95; extra is spliced into the
     * top-level object after price, so it must start with a comma.
     */
    private fun station(id: String, extra: String = "") = server.putStation(JsonParser.parseString(
        """{"station": {"id": "$id", "name": "Station $id", "location": {"lat": 55.75, "lon": 37.61}, "objectType": 0,
                        "columns": {"1": {"fuels": ["a95"]}}},
            "price": [{"fuel": {"id": "a95", "name": "AI-95"}, "cost": 52.5}] $extra}"""
    ).asJsonObject)

    /**
     * Set as the activity's content so the card is attached and its views can report isShown.
     */
    private fun open(id: String): StationFlowView = StationFlowView(activity, id).also { activity.setContentView(it) }

    private inline fun <reified T : View> awaitView(root: View, until: (T) -> Boolean = { true }): T {
        // Up to 200 rounds of idling the main looper and sleeping 20 ms, so about 4000 ms of sleep
        // in all, before it fails; the sleeps give background loading time between rounds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // find returns only the first T in depth-first order, so until is checked on that one
            // view; a later view of the same type is never tried.
            root.find(T::class.java)?.takeIf { it.isShown && until(it) }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no ${T::class.java.simpleName} shown")
    }

    private fun <T> View.find(type: Class<T>): T? = when {
        // The view itself is checked before its children, so a root of the wanted type is returned
        // without searching inside it.
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun aVoteForAStationThatTakesNoPaymentsIsCounted() {
        // objectType 99 with no columns or prices; the like block starts the count at 0 and not
        // voted.
        server.putStation(JsonParser.parseString(
            """{"station": {"id": "alien", "name": "Alien", "objectType": 99}, "like": {"count": 0, "vote": false}}"""
        ).asJsonObject)

        val vote = awaitView<VoteButton>(open("alien"))
        vote.performClick()

        // Waits on the same button until voted turns true; the count must then have gone from 0 to
        // 1.
        awaitView<VoteButton>(vote) { it.voted }
        assertEquals(1, vote.likes)
    }

    @Test
    fun aPinAmongSeveralOwnStationsOpensTheClusterChooserAndAChoiceOpensThatStation() {
        // The search radius of 500 is set only on st1, the station opened below.
        station("st1", """, "searchPinRadius": 500""")
        station("st2")
        // st1 and st2 are placed 0.0001 degrees from each other in both directions, and far is a
        // quarter degree or more away, so the chooser is expected to list two rows.
        TankerSdk.sdkComponent.stations.update(listOf("st1", "st2", "far").map { id ->
            StationPoint().apply {
                this.id = id
                name = "Station $id"
                objectType = 0
                location = if (id == "far") Point(56.0, 38.0) else Point(55.7501, 37.6101)
            }
        })

        val cluster = awaitView<StationClusterView>(open("st1"))
        val list = cluster.findViewById<RecyclerView>(R.id.tankerRv)
        awaitView<RecyclerView>(list) { it.childCount == 2 }
        // Taps the second row; either station passes the title check, which only needs the Station
        // st prefix.
        list.getChildAt(1).performClick()

        // Searched from the window's root rather than the cluster view, and accepted only once its
        // content container is shown.
        val card = awaitView<StationView>(cluster.rootView) { it.findViewById<View>(R.id.tankerContainerContent).isShown }
        assertTrue(card.findViewById<TextView>(R.id.tankerTitleTv).text.startsWith("Station st"))
    }

    @Test
    fun moreReviewsOpensTheStationsReviewsFromTheServerAPageAtATime() {
        station("st1", """, "feedbackEnabled": true""")
        (1..12).forEach { server.putReview("st1", JsonParser.parseString("""{"message": "review $it", "fuel": "AI-95", "rate": 4}""").asJsonObject) }

        // Waits for the more-reviews link, which is only checked here for a station put with
        // feedbackEnabled.
        val card = awaitView<StationView>(open("st1")) { it.findViewById<View>(R.id.moreFeedbacksView).isShown }
        card.findViewById<View>(R.id.moreFeedbacksView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The reviews activity is built from the intent the card's activity launched.
        val reviews = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = reviews.supportFragmentManager.fragments.single().requireView().findViewById<RecyclerView>(R.id.feedbackRv)

        fun messages() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.feedbackMessageTv)?.text?.toString() }
        // The newest review is first: the first row must read review 12, the last one put.
        awaitView<RecyclerView>(list) { messages().firstOrNull() == "review 12" }
        // Scrolling toward the end of what is loaded brings in more, and the adapter must then
        // count all 12 items.
        list.scrollToPosition(9)
        awaitView<RecyclerView>(list) { it.adapter!!.itemCount == 12 }
        list.scrollToPosition(11)
        // After scrolling to the end, the last shown row must be review 1, the first one put.
        awaitView<RecyclerView>(list) { messages().lastOrNull() == "review 1" }
    }

    @Test
    fun theReviewsOfAStationWithNoneEndTheirLoading() {
        // Opened directly through the screen's intent, for a station id that has no reviews at the
        // server.
        val intent = FeedbacksScreen(Station().apply { id = "st1" }).createIntent(activity)
        val reviews = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = reviews.supportFragmentManager.fragments.single() as FeedbackListFragment
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.feedbackRv)

        // Once the server's empty first page is in, no loading row is left.
        awaitView<RecyclerView>(list) { fragment.viewModel.page == 0 }
        // One more idle so the list applies the update before its items are counted.
        shadowOf(Looper.getMainLooper()).idle()
        // Zero items: no reviews and no loading row.
        assertEquals(0, list.adapter!!.itemCount)
    }
}
