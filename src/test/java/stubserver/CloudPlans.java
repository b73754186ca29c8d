package stubserver;

/** Test code only: gives a device of the cloud server stand-in a plan, which its API can never do. */
public final class CloudPlans {
    private CloudPlans() {
    }

    /** A plan of {@code level} days ending at endMillis (a past time makes it expired). */
    public static void grant(CloudServer server, String deviceId, int level, long endMillis) {
        synchronized (server.lock) {
            CloudServer.Cloud c = server.cloud(deviceId);
            if (!c.bought) {
                c.enabled = true;
            }
            c.bought = true;
            c.level = level;
            c.effectiveEndDate = endMillis;
        }
    }
}
