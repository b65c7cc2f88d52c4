package c.g;

import c.d.c.i;
import c.f.c_2;
import c.f.f;
import c.f.g;
import c.g_2;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 {

    /**
     * Holds the shared instance. It is set only through compareAndSet from null, so concurrent
     * first calls all end up with the same instance.
     */
    private static final AtomicReference<a_2> d = new AtomicReference<>();

    private final g_2 a;
    private final g_2 b;
    private final g_2 c_4;


    /**
     * Each of the three fields takes the value from rxJavaPlugins when that is non-null, and
     * otherwise the matching default from g.
     */
    private a_2() {
        g rxJavaPlugins = f.a().f();

        g_2 io = rxJavaPlugins.d();
        if (io != null) {
            a = io;
        } else {
            a = g.a();
        }

        g_2 computation = rxJavaPlugins.e();
        if (computation != null) {
            b = computation;
        } else {
            b = g.b();
        }

        g_2 single = rxJavaPlugins.f();
        if (single != null) {
            c_4 = single;
        } else {
            c_4 = g.c();
        }
    }

    public static g_2 a() {
        return c_2.a(d().a);
    }

    public static g_2 b() {
        return c_2.b(d().b);
    }

    /**
     * Returns the shared instance, creating it on first use. An instance that
     * loses the race to become the shared one is released through {@link #c()}.
     *
     * @return the singleton instance.
     */
    private static a_2 d() {
        a_2 current;
        for (;;) {
            current = d.get();
            if (current != null) {
                break;
            }

            // Several threads may build an instance at once. Only the one whose compareAndSet
            // succeeds is kept; every losing instance is passed to c() straight away.
            current = new a_2();
            if (d.compareAndSet(null, current)) {
                break;
            } else {
                current.c();
            }
        }

        return current;
    }

    /**
     * Calls d() on each field that is an i; fields of any other type are left as they are.
     */
    synchronized void c() {
        if (a instanceof i) {
            ((i) a).d();
        }
        if (b instanceof i) {
            ((i) b).d();
        }
        if (c_4 instanceof i) {
            ((i) c_4).d();
        }
    }
}
