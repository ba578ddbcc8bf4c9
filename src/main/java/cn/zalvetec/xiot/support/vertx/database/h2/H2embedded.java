/*
 * Loads and instantiates the H2 JDBC driver once, under a lock on the class object, so concurrent
 * callers do not repeat the work.
 */
package cn.zalvetec.xiot.support.vertx.database.h2;

public class H2embedded {

    public static final String DRIVER = "org.h2.Driver";
    public static final String PROTOCOL = "jdbc:h2";

    /**
     * Public and not final, so callers can reassign it.
     */
    public static String DEFAULT_DB_FILE = "./db/iot";
    private static final Object classLock = H2embedded.class;

    private static boolean initialized = false;

    public static void initialize() {
        synchronized (classLock) {
            if (!initialized) {
                try {
                    Class.forName(DRIVER).newInstance();
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    // A failure is rethrown unchecked and leaves initialized false, so a later
                    // call tries again.
                    throw new RuntimeException(e);
                }
                initialized = true;
            }
        }
    }
}
