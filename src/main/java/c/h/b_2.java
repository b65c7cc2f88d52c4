package c.h;

import rx.Subscription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds child Subscription instances until unsubscribed. After that it rejects new children, and that state
 * is never undone.
 */
public final class b_2 implements Subscription {

    private Set<Subscription> a;
    private volatile boolean b;

    public b_2() {
    }

    /**
     * Unsubscribes every entry even when some throw. Errors are collected in order. es stays null
     * when nothing failed and is passed on as is. A null collection is a no-op.
     */
    private static void a(Collection<Subscription> subscriptions) {
        if (subscriptions != null) {
            List<Throwable> es = null;
            for (Subscription sub : subscriptions) {
                try {
                    sub.unsubscribe();
                } catch (Throwable e) {
                    if (es == null) {
                        es = new ArrayList<>();
                    }
                    es.add(e);
                }
            }
            rx.exceptions.Exceptions.throwIfAny(es);
        }
    }

    /**
     * Adds a new {@link Subscription} to this composite if the composite is not yet unsubscribed.
     * If the composite <em>is</em> unsubscribed, the new {@code Subscription} is unsubscribed as well.
     *
     * @param s the {@code Subscription} to add
     */
    public void a(final Subscription s) {
        // A child that is already unsubscribed is neither stored nor touched again.
        if (s.isUnsubscribed()) {
            return;
        }
        // Reads the volatile flag first to skip the lock once unsubscribed, then reads it again
        // under the lock. This way a child added during unsubscribe() is never left in the set.
        if (!b) {
            synchronized (this) {
                if (!b) {
                    if (a == null) {
                        // The set is created only on the first add. Adding the same child twice
                        // keeps one entry.
                        a = new HashSet<>(4);
                    }
                    a.add(s);
                    return;
                }
            }
        }
        // call after leaving the synchronized block so we're not holding a lock while executing this
        s.unsubscribe();
    }

    /**
     * Removes a {@link Subscription} from this composite, and unsubscribes the {@code Subscription} if it was contained.
     *
     * @param s the {@code Subscription} to remove
     */
    public void b(final Subscription s) {
        if (b) {
            return;
        }

        boolean unsubscribe;
        synchronized (this) {
            if (b || a == null) {
                return;
            }
            // A child that is not in the set is left subscribed.
            unsubscribe = a.remove(s);
        }
        if (unsubscribe) {
            // if we removed successfully we then need to call unsubscribe on it (outside of the lock)
            s.unsubscribe();
        }
    }

    /**
     * Returns {@code true} if this composite has been unsubscribed.
     *
     * @return {@code true} if this composite has been unsubscribed
     */
    @Override
    public boolean isUnsubscribed() {
        return b;
    }

    /**
     * Unsubscribes this composite and any {@link Subscription} that were added to it.
     */
    @Override
    public void unsubscribe() {
        if (b) {
            return;
        }
        Collection<Subscription> unsubscribe;
        synchronized (this) {
            if (b) {
                return;
            }
            // The flag and the set are swapped under one lock, so each stored child is
            // unsubscribed exactly once, even when calls race. a may still be null if nothing was
            // ever added.
            b = true;
            unsubscribe = a;
            a = null;
        }
        a(unsubscribe);
    }

}
