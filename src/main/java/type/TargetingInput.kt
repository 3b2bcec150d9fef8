package type

import com.apollographql.apollo.api.Input
import geolocation.GeoLocationInput

/**
 * Who and where a backend query is for (TargetingInputFactory fills it): the test ids, the app, the user's country and
 * position, the experiments, the locale, the platform and the service, in the order the factory passes them (the
 * inputs it leaves unset are unnamed); a query takes what it needs from it (GraphQLEntitiesMapper.extractPlatform/extractRegion).
 */
@Suppress("UNUSED_PARAMETER")
class TargetingInput(
    testIds: Input<List<String>>,
    appVersion: Input<String>,
    country: Input<String>,
    consumerType: Input<CONSUMER_TYPE>,
    unset4: Input<Any>,
    experimentTestIds: Input<List<Long>>,
    unset6: Input<Any>,
    locale: String,
    unset8: Input<Any>,
    val geoLocation: Input<GeoLocationInput>,
    unset10: Input<Any>,
    context: Input<String>,
    scope: Input<String>,
    val platform: Input<PLATFORM>,
    unset14: Input<Any>,
    restrictionMode: Input<RestrictionMode>,
    sdkVersion: Input<String>,
    unset17: Input<Any>,
    service: String,
    unset19: Input<Any>,
    experimentFlags: Input<Set<String>>,
    unset21: Input<Any>,
)
