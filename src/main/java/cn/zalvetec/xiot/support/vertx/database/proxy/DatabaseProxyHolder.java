/*
 * Keeps a process-wide, lazily created singleton registry that maps names to DatabaseProxy
 * instances, so code can put a proxy once and fetch it by name elsewhere.
 */
package cn.zalvetec.xiot.support.vertx.database.proxy;

import java.util.HashMap;
import java.util.Map;

public class DatabaseProxyHolder {

    private static DatabaseProxyHolder INSTANCE;

    private static final Object LOCK = new Object();

    public static DatabaseProxyHolder getInstance() {
        // The lock makes the null check and the creation one step, so concurrent first callers all
        // receive the same instance.
        synchronized (LOCK) {
            if (INSTANCE == null) {
                INSTANCE = new DatabaseProxyHolder();
            }
            return INSTANCE;
        }
    }

    private final Map<String, DatabaseProxy> proxies;

    private DatabaseProxyHolder() {
        proxies = new HashMap<>();
    }

    /**
     * Putting a name that is already present replaces the earlier proxy, and get returns null for
     * a name that was never put.
     */
    public void put(String name, DatabaseProxy proxy) {
        proxies.put(name, proxy);
    }

    public DatabaseProxy get(String name) {
        return proxies.get(name);
    }
}
