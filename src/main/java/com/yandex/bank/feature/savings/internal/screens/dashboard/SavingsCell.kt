package com.yandex.bank.feature.savings.internal.screens.dashboard
/** A cell of the savings dashboard. */
interface SavingsCell
