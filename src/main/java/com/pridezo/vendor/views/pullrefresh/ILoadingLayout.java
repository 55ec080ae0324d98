package com.pridezo.vendor.views.pullrefresh;

/**
 * Define an interface for the LoadingLayout, so that {@link LoadingLayout} and FooterLoadingLayout will need to implement.
 */
public interface ILoadingLayout {

    public State getState();

    public void setState(State state);

    public void onPull(float scaleOfLayout);

    public int getContentSize();

    /**
     * NONE is the value before any pull. NO_MORE_DATA is meant for the footer alone. The header
     * and footer take the other states as a pull moves toward a refresh.
     */
    public enum State {
        /**
         * Initial state
         */
        NONE,
        /**
         * When the UI is in a state which means that UI is reset to show the
         * LOADING.
         */
        RESET,

        /**
         * When the UI is in a state which means that UI is prepared to be reset.
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is currently pulling by user.
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is in a loading state
         */
        REFRESHING,

        /**
         * When the UI is in a loading-more state.
         */
        @Deprecated
        LOADING,

        /**
         * Footer only
         */
        NO_MORE_DATA;
    }
}
