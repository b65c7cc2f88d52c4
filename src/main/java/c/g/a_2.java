package c.g;

import rx.internal.schedulers.SchedulerLifecycle;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;
import rx.Scheduler;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 {

    /**
     * Holds the shared instance. It is set only through compareAndSet from null, so concurrent
     * first calls all end up with the same instance.
     */
    private static final AtomicReference<a_2> d = new AtomicReference<>();

    private final Scheduler a;
    private final Scheduler b;
    private final Scheduler c_4;


    /**
     * Each of the three fields takes the value from rxJavaPlugins when that is non-null, and
     * otherwise the matching default from RxJavaSchedulersHook.
     */
    private a_2() {
        RxJavaSchedulersHook rxJavaPlugins = RxJavaPlugins.getInstance().getSchedulersHook();

        Scheduler computation = rxJavaPlugins.getComputationScheduler();
        if (computation != null) {
            a = computation;
        } else {
            a = RxJavaSchedulersHook.createComputationScheduler();
        }

        Scheduler io = rxJavaPlugins.getIOScheduler();
        if (io != null) {
            b = io;
        } else {
            b = RxJavaSchedulersHook.createIoScheduler();
        }

        Scheduler newThread = rxJavaPlugins.getNewThreadScheduler();
        if (newThread != null) {
            c_4 = newThread;
        } else {
            c_4 = RxJavaSchedulersHook.createNewThreadScheduler();
        }
    }

    public static Scheduler a() {
        return RxJavaHooks.onComputationScheduler(d().a);
    }

    public static Scheduler b() {
        return RxJavaHooks.onIOScheduler(d().b);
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
     * Calls shutdown() on each field that is a SchedulerLifecycle; fields of any other type are left as they are.
     */
    synchronized void c() {
        if (a instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) a).shutdown();
        }
        if (b instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) b).shutdown();
        }
        if (c_4 instanceof SchedulerLifecycle) {
            ((SchedulerLifecycle) c_4).shutdown();
        }
    }
}
