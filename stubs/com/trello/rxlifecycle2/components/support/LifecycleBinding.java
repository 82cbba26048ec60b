/* Stand-in for RxLifecycle (com.trello.rxlifecycle2) on androidx: follows a LifecycleOwner's events and
   builds the transformer that ends a stream at the event matching the one current when it is subscribed. */
package com.trello.rxlifecycle2.components.support;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

final class LifecycleBinding {

    private final BehaviorSubject<Lifecycle.Event> events = BehaviorSubject.create();

    /** Call on the main thread, e.g. from the owner's constructor. */
    LifecycleBinding(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> events.onNext(event));
    }

    <T> LifecycleTransformer<T> bindToLifecycle() {
        return new LifecycleTransformer<>(Observable.defer(() -> {
            Lifecycle.Event last = events.getValue();
            if (last == Lifecycle.Event.ON_DESTROY) {
                return Observable.just(last);
            }
            Lifecycle.Event end = endOf(last);
            return events.filter(e -> e == end);
        }));
    }

    /** created -> destroy, started -> stop, resumed -> pause, paused -> stop, stopped -> destroy. */
    private static Lifecycle.Event endOf(Lifecycle.Event last) {
        if (last == Lifecycle.Event.ON_START || last == Lifecycle.Event.ON_PAUSE) {
            return Lifecycle.Event.ON_STOP;
        }
        if (last == Lifecycle.Event.ON_RESUME) {
            return Lifecycle.Event.ON_PAUSE;
        }
        return Lifecycle.Event.ON_DESTROY; // not yet created, created or stopped
    }
}
