/* Stand-in for RxBus (com.blankj.rxbus): only the members this app uses, a real event bus on RxJava2 that
   delivers each event on the main thread to the callbacks whose type argument (and tag) match it. */
package com.blankj.rxbus;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public final class RxBus {

    private static final String NO_TAG = "";
    private static final RxBus DEFAULT = new RxBus();

    private final Subject<TagMessage> bus = PublishSubject.<TagMessage>create().toSerialized();
    /** Last sticky event per event class and tag. */
    private final Map<String, TagMessage> stickyEvents = new HashMap<>();
    private final Map<Object, CompositeDisposable> subscriptions = new HashMap<>();

    private RxBus() {
    }

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        post(event, NO_TAG);
    }

    public void post(Object event, String tag) {
        bus.onNext(new TagMessage(event, tag));
    }

    public void postSticky(Object event) {
        postSticky(event, NO_TAG);
    }

    public void postSticky(Object event, String tag) {
        TagMessage message = new TagMessage(event, tag);
        synchronized (stickyEvents) {
            stickyEvents.put(message.key(), message);
        }
        bus.onNext(message);
    }

    public void removeSticky(Object event) {
        removeSticky(event, NO_TAG);
    }

    public void removeSticky(Object event, String tag) {
        synchronized (stickyEvents) {
            stickyEvents.remove(new TagMessage(event, tag).key());
        }
    }

    public <T> void subscribe(Object subscriber, Callback<T> callback) {
        subscribe(subscriber, NO_TAG, callback);
    }

    public <T> void subscribe(Object subscriber, String tag, Callback<T> callback) {
        listen(subscriber, tag, callback, bus);
    }

    public <T> void subscribeSticky(Object subscriber, Callback<T> callback) {
        subscribeSticky(subscriber, NO_TAG, callback);
    }

    /** Like subscribe, but first receives the sticky events already posted that match. */
    public <T> void subscribeSticky(Object subscriber, String tag, Callback<T> callback) {
        List<TagMessage> sticky;
        synchronized (stickyEvents) {
            sticky = new ArrayList<>(stickyEvents.values());
        }
        listen(subscriber, tag, callback, bus.startWith(sticky));
    }

    /** Ends every subscription made for this subscriber. */
    public void unregister(Object subscriber) {
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.remove(subscriber);
        }
        if (disposables != null) {
            disposables.dispose();
        }
    }

    private <T> void listen(Object subscriber, String tag, Callback<T> callback, Observable<TagMessage> source) {
        final Class<?> type = callback.eventType();
        final String wanted = tag == null ? NO_TAG : tag;
        CompositeDisposable disposables;
        synchronized (subscriptions) {
            disposables = subscriptions.get(subscriber);
            if (disposables == null) {
                disposables = new CompositeDisposable();
                subscriptions.put(subscriber, disposables);
            }
        }
        disposables.add(source
                .filter(m -> m.tag.equals(wanted) && type.isInstance(m.event))
                .map(m -> m.event)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> callback.onEvent(callback.cast(event))));
    }

    private static final class TagMessage {
        final Object event;
        final String tag;

        TagMessage(Object event, String tag) {
            this.event = event;
            this.tag = tag == null ? NO_TAG : tag;
        }

        String key() {
            return event.getClass().getName() + "#" + tag;
        }
    }

    /** Subclass it with the event class as type argument, e.g. new Callback<MyEvent>() {...}. */
    public abstract static class Callback<T> {

        public abstract void onEvent(T t);

        /** The type argument given by the (anonymous) subclass. */
        Class<?> eventType() {
            Class<?> c = getClass();
            while (c.getSuperclass() != Callback.class) {
                c = c.getSuperclass();
            }
            Type arg = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
            if (arg instanceof ParameterizedType) {
                arg = ((ParameterizedType) arg).getRawType();
            }
            if (!(arg instanceof Class)) {
                throw new IllegalArgumentException("RxBus.Callback needs a concrete event class: " + arg);
            }
            return (Class<?>) arg;
        }

        @SuppressWarnings("unchecked")
        T cast(Object event) {
            return (T) event;
        }
    }
}
