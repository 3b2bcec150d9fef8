/*
 * Holds the activity component that an about screen's component is built from.
 */
package injection

import di.ActivityComponentImpl

class AboutAppComponentBuilderImpl(val activityComponentImpl: ActivityComponentImpl)
