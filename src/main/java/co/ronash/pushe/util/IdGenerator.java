package co.ronash.pushe.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    // a random start, so that the ids of a new process do not meet those of notifications still shown
    private static final AtomicInteger mLastId = new AtomicInteger(new Random().nextInt(Integer.MAX_VALUE / 2));

    /**
     * @return an id not given before in this process, for notifications and pending intents
     */
    public static int generateIntegerId() {
        // The first id lies between 1 and 1073741823, so over a billion ids come before the
        // counter wraps to negative values.
        return mLastId.incrementAndGet();
    }
}
