// Stand-in for the ad SDK's BelvovikError: why an ad failed to load or show.
package com.belvovik.mobileads.models;

public enum BelvovikError {
    INVALID_ZONE("Invalid ad zone"),
    NO_AD("No ad available"),
    NOT_READY("Ad is not ready"),
    ALREADY_DISPLAYED("A full screen ad is already displayed");

    private final String message;

    BelvovikError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public static class InvalidZoneException extends Exception {
    }
}
