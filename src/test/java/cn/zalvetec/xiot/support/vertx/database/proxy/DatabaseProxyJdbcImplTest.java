/*
 * Exercises the proxy's write and read calls end to end on each configuration from Databases. Each
 * test goes through open, which registers the proxy in DatabaseProxyHolder under the
 * configuration's name and recreates an empty DEVICE table, so both tests start from the same
 * state. One test runs a fixed sequence of writes and checks counts and reads after each stage.
 * The other checks that queryOne and rawQueryOne fail unless exactly one row matches. Rows are
 * written with lower-case keys, and results are read through DatabaseValues or upper-case keys.
 */
package cn.zalvetec.xiot.support.vertx.database.proxy;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import static cn.zalvetec.xiot.support.vertx.database.Databases.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseProxyJdbcImplTest {

    private static final Vertx vertx = Vertx.vertx();

    @AfterAll
    static void closeVertx() throws Exception {
        await(vertx.close());
    }

    private static Map<String, Object> device(String id, String name, int hits) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put("name", name);
        row.put("hits", hits);
        return row;
    }

    /**
     * Stores the new proxy in the holder and reads it back from there, so the test also covers
     * that lookup by name.
     */
    private static DatabaseProxy open(String name, JsonObject config) throws Exception {
        DatabaseProxyHolder.getInstance().put(name, DatabaseProxy.create(vertx, config));
        DatabaseProxy db = DatabaseProxyHolder.getInstance().get(name);
        // Drop then create gives each test an empty table regardless of earlier runs, so the ids
        // d1 to d4 never collide.
        await(db.execSQL("t", "DROP TABLE IF EXISTS DEVICE"));
        await(db.execSQL("t", "CREATE TABLE DEVICE (ID VARCHAR(32) PRIMARY KEY, NAME VARCHAR(64), HITS INT)"));
        return db;
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cn.zalvetec.xiot.support.vertx.database.Databases#configurations")
    void writesReadsChangesAndCountsRows(String name, JsonObject config) throws Exception {
        DatabaseProxy db = open(name, config);
        assertTrue(await(db.exists("t", "device")));
        assertFalse(await(db.exists("t", "no_such_table")));

        await(db.insert("t", "device", device("d1", "lamp", 1)));
        await(db.bulkInsert("t", "device", Arrays.asList(device("d2", "fan", 2), device("d3", "door", 3))));
        // d1 exists, so the upsert changes it to lamp-2 with hits 10; the bulkUpsert updates d2 to
        // fan-2 with 20 and inserts d4, leaving four rows.
        await(db.upsert("t", "device", "id", device("d1", "lamp-2", 10)));
        await(db.bulkUpsert("t", "device", "id", Arrays.asList(device("d2", "fan-2", 20), device("d4", "bell", 4))));
        assertEquals(4, await(db.count("t", "device")));
        // HITS >= 10 matches d1 (10) and d2 (20), so the count is 2; the bound value is passed as
        // the string "10".
        assertEquals(2, await(db.count("t", "device", "HITS >= ?", new String[]{"10"})));

        List<Map<String, Object>> all = await(db.query("t", "device", new String[]{"id", "hits"}));
        assertEquals(4, all.size());
        // Lower-case and upper-case field names must give the same results.
        for (String[] fields : new String[][]{{"id", "name"}, {"ID", "NAME"}}) {
            List<Map<String, Object>> rows = await(db.query("t", "device", fields, "ID = ?", new String[]{"d2"}));
            assertEquals(1, rows.size());
            // The name is read through DatabaseValues because the key in the returned row may be
            // NAME rather than name.
            assertEquals("fan-2", DatabaseValues.getString(rows.get(0), "name", null));
            Map<String, Object> one = await(db.queryOne("t", "device", fields, "ID = ?", new String[]{"d1"}));
            assertEquals("lamp-2", DatabaseValues.getString(one, "name", null));
        }
        Map<String, Object> raw = await(db.rawQueryOne("t", "SELECT * FROM DEVICE WHERE ID = ?", new String[]{"d4"}));
        assertEquals(4, DatabaseValues.getInteger(raw, "hits", -1));
        // HITS < 10 matches only d3 (3) and d4 (4).
        assertEquals(2, await(db.rawQuery("t", "SELECT ID FROM DEVICE WHERE HITS < ?", new String[]{"10"})).size());

        // An update with no condition sets hits to 0 on every row, which is why four rows match
        // HITS = 0 below.
        await(db.update("t", "device", new HashMap<>(Map.of("hits", 0))));
        // The apostrophe in "it's" checks that the value reaches the database intact, as the read
        // below confirms through the upper-case NAME key.
        await(db.update("t", "device", new HashMap<>(Map.of("name", "it's")), "ID = ?", new String[]{"d3"}));
        assertEquals(4, await(db.count("t", "device", "HITS = ?", new String[]{"0"})));
        assertEquals("it's", await(db.queryOne("t", "device", new String[]{"name"}, "ID = ?", new String[]{"d3"})).get("NAME"));

        // Deleting d1 leaves three rows; the delete with no condition after it removes the rest.
        await(db.delete("t", "device", "ID = ?", new String[]{"d1"}));
        assertEquals(3, await(db.count("t", "device")));
        await(db.delete("t", "device"));
        assertEquals(0, await(db.count("t", "device")));
        await(db.close());
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cn.zalvetec.xiot.support.vertx.database.Databases#configurations")
    void queryOneFailsUnlessExactlyOneRow(String name, JsonObject config) throws Exception {
        DatabaseProxy db = open(name, config);
        await(db.bulkInsert("t", "device", Arrays.asList(device("d1", "lamp", 1), device("d2", "fan", 1))));

        // No row has ID "none", so queryOne must fail; HITS = 1 matches both d1 and d2, so
        // rawQueryOne must fail too.
        assertThrows(ExecutionException.class,
            () -> await(db.queryOne("t", "device", new String[]{"id"}, "ID = ?", new String[]{"none"})));
        assertThrows(ExecutionException.class,
            () -> await(db.rawQueryOne("t", "SELECT * FROM DEVICE WHERE HITS = ?", new String[]{"1"})));
        await(db.close());
    }
}
