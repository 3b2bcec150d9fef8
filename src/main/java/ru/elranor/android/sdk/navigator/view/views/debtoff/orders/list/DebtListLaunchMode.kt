package ru.elranor.android.sdk.navigator.view.views.debtoff.orders.list

/** Why the debt orders list opened: to look at the orders (View) or to pick the order to pay (DebtOff). */
enum class DebtListLaunchMode { View, DebtOff }
