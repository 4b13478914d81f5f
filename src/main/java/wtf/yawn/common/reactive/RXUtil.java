/*
 * Null-tolerant helpers that release RxJava subscriptions and can be called again during teardown.
 */
package wtf.yawn.common.reactive;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class RXUtil {

    private RXUtil() {

    }

    public static void safeUnregister(
            final Subscription subscription) {
        // Skips null and already-unsubscribed subscriptions.
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
    }

    public static void safeClear(final CompositeSubscription subscriptions) {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            // clear() unsubscribes the members but keeps the composite usable for new additions.
            subscriptions.clear();
        }
    }
}
