package homeanalytics

/** The home page's event reporter that the SDK makes once for all its components. */
class HomeAnalyticsManager : PlusHomeAnalyticsReporter
