/* Stand-in for RxLifecycle (com.trello.rxlifecycle2): ends the upstream when the given end signal emits. */
package com.trello.rxlifecycle2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public final class LifecycleTransformer<T> implements ObservableTransformer<T, T> {

    private final Observable<?> end;

    public LifecycleTransformer(Observable<?> end) {
        this.end = end;
    }

    /**
     * Only Observable upstreams are handled here, unlike the library's transformer, which also
     * takes Flowable, Single, Maybe and Completable.
     */
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        return upstream.takeUntil(end);
    }
}
