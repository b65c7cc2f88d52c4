/*
 * Measures and empties the app's internal and external cache directories as deferred Observables.
 * No work happens until subscription, and the file IO runs on whatever thread subscribes. Pairing
 * with RxUtils.ioToMainTransformer keeps it off the main thread. getCacheSize emits one total and
 * completes, while clearCache only completes or errors.
 */
package cn.com.ry.app.common.util;

import android.content.Context;

import rx.Observable;

import java.io.File;
import java.io.IOException;

public class CacheUtils {

    public static Observable<Long> getCacheSize(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Long>() {
            @Override
            public void call(rx.Subscriber<? super Long> subscriber) {
                long totalSize = 0L;

                File cacheDir = context.getCacheDir();
                // FileUtils.sizeOf throws IllegalArgumentException for a missing path, so the
                // existence check must come first.
                if (cacheDir.exists()) {
                    totalSize += FileUtils.sizeOf(cacheDir);
                }

                File externalCacheDir = context.getExternalCacheDir();
                // getExternalCacheDir can return null when external storage is unavailable, so
                // that directory is then skipped and adds nothing to the total.
                if (externalCacheDir != null && externalCacheDir.exists()) {
                    totalSize += FileUtils.sizeOf(externalCacheDir);
                }

                subscriber.onNext(totalSize);
                subscriber.onCompleted();
            }
        });
    }

    public static Observable<Void> clearCache(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(rx.Subscriber<? super Void> subscriber) {
                try {
                    File cacheDir = context.getCacheDir();
                    if (cacheDir.exists()) {
                        FileUtils.cleanDirectory(cacheDir);
                    }

                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null && externalCacheDir.exists()) {
                        FileUtils.cleanDirectory(externalCacheDir);
                    }

                    Observable.just((Object) null);
                    // No value is emitted here, so subscribers learn of success only through
                    // onCompleted.
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
