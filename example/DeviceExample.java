// Example caller of the database support: creates a DEVICE table, then writes, upserts, reads, counts,
// updates and deletes rows through DatabaseProxy. Embedded H2 by default; with arguments
// JDBC_URL USER PASSWORD (for instance jdbc:mysql://localhost:3306/iot iot iot) it runs on that server.

import cn.zalvetec.xiot.support.vertx.database.h2.H2embedded;
import cn.zalvetec.xiot.support.vertx.database.helper.DatabaseHelper;
import cn.zalvetec.xiot.support.vertx.database.proxy.DatabaseProxy;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs every step in order from main, and each step blocks on its future before the next starts,
 * so each printout shows the effect of all earlier writes.
 */
public class DeviceExample {

    /**
     * Blocks the calling thread until the future completes and has no time limit; a failed future
     * comes out of get as an ExecutionException, which main lets propagate and which ends the run.
     */
    private static <T> T await(Future<T> future) throws Exception {
        return future.toCompletionStage().toCompletableFuture().get();
    }

    /**
     * Builds one row as a new map keyed by lower-case column names, which the proxy's write calls
     * take as column-to-value pairs.
     */
    private static Map<String, Object> device(String id, String name, int hits) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("name", name);
        row.put("hits", hits);
        return row;
    }

    public static void main(String[] args) throws Exception {
        JsonObject config;
        // Exactly three arguments select an external server; any other count, including none,
        // falls back to embedded H2.
        if (args.length == 3) {
            config = new JsonObject().put("url", args[0]).put("user", args[1]).put("password", args[2]);
        } else {
            H2embedded.initialize();
            config = new JsonObject().put("url", H2embedded.PROTOCOL + ":" + H2embedded.DEFAULT_DB_FILE).put("user", "sa");
        }

        Vertx vertx = Vertx.vertx();
        // In the helper tests createTables skips a table that already exists and keeps its rows,
        // so on a rerun DEVICE may still hold rows from before.
        await(DatabaseHelper.createTables(vertx, config, Collections.singletonMap("device",
            "CREATE TABLE DEVICE (ID VARCHAR(32) PRIMARY KEY, NAME VARCHAR(64), HITS INT)")));

        DatabaseProxy db = DatabaseProxy.create(vertx, config);
        String[] fields = {"id", "name", "hits"};
        // Delete with no condition empties the table, so the inserts of d1 and d2 below don't
        // collide with primary keys left by an earlier run.
        await(db.delete("example", "device"));
        await(db.bulkInsert("example", "device", Arrays.asList(device("d1", "lamp", 1), device("d2", "fan", 2))));
        // Upsert keyed on id: d2 already exists, so its hits becomes 5; d3 is new, so the next
        // line inserts it, and the query and count then show three rows.
        await(db.upsert("example", "device", "id", device("d2", "fan", 5)));
        await(db.upsert("example", "device", "id", device("d3", "door", 3)));
        System.out.println("rows: " + await(db.query("example", "device", fields)));
        System.out.println("count: " + await(db.count("example", "device")));

        // Sets hits to 0 only on the row whose ID matches; each ? in the condition is filled from
        // the string array in order.
        await(db.update("example", "device", Collections.singletonMap("hits", 0), "ID = ?", new String[]{"d1"}));
        System.out.println("d1 after update: " + await(db.queryOne("example", "device", fields, "ID = ?", new String[]{"d1"})));
        // With d3 removed, the count printed next is 2.
        await(db.delete("example", "device", "ID = ?", new String[]{"d3"}));
        System.out.println("count after delete: " + await(db.count("example", "device")));

        await(db.close());
        await(vertx.close());
    }
}
