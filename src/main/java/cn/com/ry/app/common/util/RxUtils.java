package cn.com.ry.app.common.util;

import c.d_2;
import c.g_2;

public class RxUtils {

    public static <T> d_2.c_2<T, T> ioToMainTransformer() {
        return schedulerTransformer(c.g.a_2.b());
    }

    /**
     * Returns a new transformer each call. The element type T is left unchanged.
     */
    private static <T> d_2.c_2<T, T> schedulerTransformer(final g_2 scheduler) {
        return new d_2.c_2<T, T>() {
            @Override
            public d_2<T> call(d_2<T> observable) {
                return observable
                        .b(scheduler)
                        .a(c.a.b.a_2.a())
                        .c(c.a.b.a_2.a());
            }
        };
    }

    /**
     * Null is ignored, so this can run before a subscription exists.
     */
    public static void unsubscribeQuietly(c.k subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
