package ru.elranor.navigation;

/** An activity that hosts a {@link Router} for the fragments inside it. */
public interface BaseRouterProvider {
    Router getRouter();
}
