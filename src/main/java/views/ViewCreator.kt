package views

/** Reads the experiment (test) ids that a backend's text names: each run of digits in it is one id. */
class ViewCreator {
    fun parseExperimentIds(text: String): List<Long> =
        Regex("\\d+").findAll(text).mapNotNull { it.value.toLongOrNull() }.toList()
}
