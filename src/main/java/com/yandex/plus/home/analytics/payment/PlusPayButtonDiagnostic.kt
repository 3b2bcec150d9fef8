package com.yandex.plus.home.analytics.payment

/** Diagnostics of the native pay button. */
public interface PlusPayButtonDiagnostic
