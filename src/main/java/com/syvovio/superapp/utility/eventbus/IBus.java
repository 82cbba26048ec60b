/*
 * Contract for posting tagged events, plain or sticky, to registered objects.
 */
package com.syvovio.superapp.utility.eventbus;

public interface IBus {

    void register(Object object);

    void unregister(Object object);

    void post(IEvent event);

    void postSticky(IEvent event);

    abstract class IEvent {
        public abstract int getTag();
    }
}
