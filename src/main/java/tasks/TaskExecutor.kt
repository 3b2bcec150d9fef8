package tasks

import reporter.WebHomeEventReporter

/** The story view's task runner, reporting where the story was opened from. */
class TaskExecutor(val analyticsReporter: WebHomeEventReporter, val initFrom: String)
