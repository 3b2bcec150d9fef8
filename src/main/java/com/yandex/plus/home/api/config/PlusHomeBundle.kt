package com.yandex.plus.home.api.config

/** What the host opens the home page with. */
public class PlusHomeBundle
