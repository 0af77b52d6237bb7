package com.naver.glink.android.sdk.util;

import com.squareup.otto.Bus;

/**
 * The SDK's one event bus: fragments register on it, and article events are posted on it.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getBus() {
        return BUS;
    }
}
