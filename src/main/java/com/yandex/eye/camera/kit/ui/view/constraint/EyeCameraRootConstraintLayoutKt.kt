/*
 * Holds the thread that first reads mainThread, used as the main-thread reference.
 */
@file:JvmName("EyeCameraRootConstraintLayoutKt")

package com.yandex.eye.camera.kit.ui.view.constraint

internal val mainThread: Lazy<Thread> = lazy { Thread.currentThread() }
