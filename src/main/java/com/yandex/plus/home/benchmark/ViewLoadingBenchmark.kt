package com.yandex.plus.home.benchmark

/** Measures how long a page takes to show. */
public interface ViewLoadingBenchmark {
    public fun onLoadingError()
}
