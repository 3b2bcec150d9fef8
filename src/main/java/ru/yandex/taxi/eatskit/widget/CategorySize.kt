package ru.yandex.taxi.eatskit.widget

import ug.a_2

enum class CategorySize {
    @a_2("small")
    SMALL,
    @a_2("normal")
    NORMAL,
}
