package stationcontent

/** The station card's content under the name its view model uses. */
typealias StationContent = models.StationInfoState
