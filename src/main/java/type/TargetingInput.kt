package type

import com.apollographql.apollo.api.Input
import geolocation.GeoLocationInput

/**
 * Who and where a backend query is for (TargetingInputFactory fills it): the test ids, the app, the user's country and
 * position, the experiments, the locale, the platform and the service. The inputs the factory leaves unset are
 * unnamed ([unset4] …); a query takes what it needs from it (GraphQLEntitiesMapper.extractPlatform/extractRegion).
 */
data class TargetingInput(
    val testIds: Input<List<String>>,
    val appVersion: Input<String>,
    val country: Input<String>,
    val consumerType: Input<CONSUMER_TYPE>,
    val unset4: Input<Any>,
    val experimentTestIds: Input<List<Long>>,
    val unset6: Input<Any>,
    val locale: String,
    val unset8: Input<Any>,
    val geoLocation: Input<GeoLocationInput>,
    val unset10: Input<Any>,
    val context: Input<String>,
    val scope: Input<String>,
    val platform: Input<PLATFORM>,
    val unset14: Input<Any>,
    val restrictionMode: Input<RestrictionMode>,
    val sdkVersion: Input<String>,
    val unset17: Input<Any>,
    val service: String,
    val unset19: Input<Any>,
    val experimentFlags: Input<Set<String>>,
    val unset21: Input<Any>,
)
