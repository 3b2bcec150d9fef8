/*
 * Records in savedStateHandle that the necessary info has been checked.
 */
package ru.yandex.mobile.gasstations.view.main

suspend fun MainViewModel.markNecessaryInfoChecked() {
    savedStateHandle["KEY_NECESSARY_INFO_CHECKED"] = true
}
