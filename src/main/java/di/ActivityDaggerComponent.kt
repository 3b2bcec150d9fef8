package di

/** The activity's scope, as the screens' components take it. */
class ActivityDaggerComponent(val activityScope: ActivityComponentImpl)
