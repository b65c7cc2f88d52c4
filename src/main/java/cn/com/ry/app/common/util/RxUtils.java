/*
 * Supplies an Observable transformer that runs subscription work on the IO scheduler and delivers
 * results and unsubscription on the Android main thread. It also provides a null-tolerant
 * unsubscribe.
 */
package cn.com.ry.app.common.util;

import rx.Observable;
import rx.Scheduler;
import rx.schedulers.Schedulers;

public class RxUtils {

    public static <T> Observable.Transformer<T, T> ioToMainTransformer() {
        return schedulerTransformer(Schedulers.io());
    }

    private static <T> Observable.Transformer<T, T> schedulerTransformer(final Scheduler scheduler) {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn moves deferred work, such as CacheUtils' file scans, onto the IO
                // scheduler. observeOn then brings onNext, onError and onCompleted back to the
                // main thread so they can touch views.
                return observable
                        .subscribeOn(scheduler)
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }

    public static void unsubscribeQuietly(rx.Subscription subscription) {
        // A null subscription is ignored, so this can be called before anything has been
        // subscribed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
