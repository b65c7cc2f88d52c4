package cn.com.ry.app.common.util;

import android.content.Context;

import c.d_2;

import java.io.File;
import java.io.IOException;

public class CacheUtils {

    /**
     * Emits one total, then completes. Work runs on whatever thread subscribes.
     */
    public static d_2<Long> getCacheSize(final Context context) {
        return d_2.a(new d_2.a_2<Long>() {
            @Override
            public void call(c.j<? super Long> subscriber) {
                long totalSize = 0L;

                File cacheDir = context.getCacheDir();
                // The exists checks are needed because sizeOf throws IllegalArgumentException for
                // a missing file.
                if (cacheDir.exists()) {
                    totalSize += FileUtils.sizeOf(cacheDir);
                }

                // getExternalCacheDir can be null when external storage is unavailable. Example:
                // internal 2048 plus external 1024 emits 3072.
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null && externalCacheDir.exists()) {
                    totalSize += FileUtils.sizeOf(externalCacheDir);
                }

                subscriber.onNext(totalSize);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Empties both cache directories but keeps the directories themselves.
     */
    public static d_2<Void> clearCache(final Context context) {
        return d_2.a(new d_2.a_2<Void>() {
            @Override
            public void call(c.j<? super Void> subscriber) {
                // Only IOException is routed to onError. A failure to delete any file surfaces
                // here after the rest were attempted.
                try {
                    File cacheDir = context.getCacheDir();
                    if (cacheDir.exists()) {
                        FileUtils.cleanDirectory(cacheDir);
                    }

                    File externalCacheDir = context.getExternalCacheDir();
                    if (externalCacheDir != null && externalCacheDir.exists()) {
                        FileUtils.cleanDirectory(externalCacheDir);
                    }

                    d_2.a((Object) null);
                    subscriber.onCompleted();
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        });
    }
}
