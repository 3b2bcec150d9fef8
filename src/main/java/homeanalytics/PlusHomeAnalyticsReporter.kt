package homeanalytics

/** Reports the home page's events. */
interface PlusHomeAnalyticsReporter
