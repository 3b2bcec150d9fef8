package ru.yandex.taxi.plaque.api.dependencies

/** The backend the plaque widgets talk to; it picks the error reporter's key. */
enum class PlaqueEnvironment {
    TESTING,
    PRODUCTION,
}
