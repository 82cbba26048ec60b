package com.syvovio.superapp.utility.eventbus;

import com.blankj.rxbus.RxBus;

/**
 * The app's event bus: IBus over the default RxBus. Subscribers subscribe with an
 * RxBus.Callback of the event class they want and unregister when they go away.
 */
public class BusProvider implements IBus {

    private static final BusProvider bus = new BusProvider();

    private final RxBus rxBus = RxBus.getDefault();

    private BusProvider() {
    }

    public static BusProvider getBus() {
        return bus;
    }

    /**
     * RxBus records a subscriber when it subscribes, so there is nothing to do here.
     */
    @Override
    public void register(Object object) {
    }

    /**
     * Ends every subscription made for this object.
     */
    @Override
    public void unregister(Object object) {
        rxBus.unregister(object);
    }

    @Override
    public void post(IEvent event) {
        rxBus.post(event);
    }

    @Override
    public void postSticky(IEvent event) {
        rxBus.postSticky(event);
    }

    /**
     * Events arrive on the main thread.
     */
    public <T> void subscribe(Object subscriber, RxBus.Callback<T> callback) {
        rxBus.subscribe(subscriber, callback);
    }
}
