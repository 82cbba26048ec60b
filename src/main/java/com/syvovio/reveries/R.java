package com.syvovio.reveries;

public final class R {
    private R() {
    }
}
