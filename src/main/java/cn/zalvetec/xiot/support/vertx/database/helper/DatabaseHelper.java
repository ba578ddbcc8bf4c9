/*
 * Creates or drops a set of tables through one DatabaseProxy built from the given configuration.
 * For each table it first checks whether the table exists, and only then runs the create statement
 * or the delete. All per-table futures start together and are combined with FutureMerger. The
 * proxy is closed once that merged future succeeds, and the returned future finishes with the
 * close.
 */
package cn.zalvetec.xiot.support.vertx.database.helper;

import cn.zalvetec.xiot.support.vertx.database.proxy.DatabaseProxy;
import cn.zalvetec.xiot.utils.future.FutureMerger;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.impl.logging.Logger;
import io.vertx.core.impl.logging.LoggerFactory;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class DatabaseHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final Logger logger = LoggerFactory.getLogger(TAG);

    private DatabaseHelper() {
    }

    /**
     * Keys are table names and values are the SQL that is run when that table is missing.
     */
    public static Future<Void> createTables(Vertx vertx, JsonObject dbConfig, Map<String, String> tables) {
        List<Future<Void>> futures = new ArrayList<>();

        logger.info("createTables: " + String.join(",", tables.keySet()));

        // One proxy serves every per-table future, so closing it is chained after the merge rather
        // than done inside the loop.
        DatabaseProxy database = DatabaseProxy.create(vertx, dbConfig);

        for (Map.Entry<String, String> item : tables.entrySet()) {
            String table = item.getKey();
            String sql = item.getValue();

            // only run the create statement for tables that are missing
            Future<Void> future = database.exists("createTables", table).compose(exists -> {
                try {
                    if (exists) {
                        return Future.succeededFuture();
                    } else {
                        // The execSQL result is mapped to null so that every per-table future has
                        // the same Void type.
                        return database.execSQL("createTables", sql).map(x -> null);
                    }
                } catch (Exception e) {
                    logger.error(String.format("createTables [%s] failed: %s", table, e.getMessage()));
                    return Future.failedFuture(e);
                }
            });

            futures.add(future);
        }

        // close runs only after the merged future succeeds, and its outcome becomes the outcome of
        // the whole call.
        return FutureMerger.merge(futures).compose((x) -> database.close());
    }

    /**
     * Tables that do not exist are skipped rather than reported, so calling again with the same
     * names does not fail on them.
     */
    public static Future<Void> deleteTables(Vertx vertx, JsonObject dbConfig, Collection<String> tables) {
        List<Future<Void>> futures = new ArrayList<>();

        logger.info("deleteTables: " + String.join(",", tables));

        DatabaseProxy database = DatabaseProxy.create(vertx, dbConfig);

        for (String table : tables) {
            Future<Void> future = database.exists("deleteTables", table).compose(exists -> {
                try {
                    if (exists) {
                        return database.delete("deleteTables", table);
                    } else {
                        return Future.succeededFuture();
                    }
                } catch (Exception e) {
                    logger.error(String.format("deleteTables [%s] failed: %s", table, e.getMessage()));
                    return Future.failedFuture(e);
                }
            });

            futures.add(future);
        }

        // As in createTables, the proxy is closed only after every per-table future has finished
        // successfully.
        return FutureMerger.merge(futures).compose((x) -> database.close());
    }
}
