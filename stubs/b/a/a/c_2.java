package b.a.a;

import de.greenrobot.event.EventBus;

/**
 * Stand-in for the event bus under its shrunk name: hands each call on to the default bus of
 * de.greenrobot's EventBus 2.4, which calls a subscriber's onEventMainThread on the main thread.
 */
public final class c_2 {
    private static final c_2 DEFAULT = new c_2();

    public static c_2 a() {
        return DEFAULT;
    }

    /** Registers the subscriber. */
    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    /** Whether the subscriber is registered. */
    public boolean b(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /** Unregisters the subscriber. */
    public void c(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
