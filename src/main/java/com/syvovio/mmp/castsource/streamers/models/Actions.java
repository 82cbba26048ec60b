package com.syvovio.mmp.castsource.streamers.models;

/**
 * Intent actions of the screen-recorder live service.
 */
public enum Actions {
    START("ACTION_START_MIRROR"),
    STOP("ACTION_STOP_MIRROR");

    private final String value;

    Actions(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
