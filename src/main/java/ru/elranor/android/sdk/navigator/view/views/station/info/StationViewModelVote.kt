package ru.elranor.android.sdk.navigator.view.views.station.info
