package co.ronash.pushe.internal.log;

public interface LogHandler {
    /**
     * This method will be called on each captured log.
     * @param log the log which is captured
     */
    void onLog(Log log);
}
