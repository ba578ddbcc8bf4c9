/*
 * Runs createTables and deleteTables against each configuration from Databases, and uses a
 * DatabaseProxy on the same config to set up and inspect the tables. The tests expect createTables
 * to create only tables that don't yet exist and to leave their rows alone. deleteTables must
 * empty the listed tables without dropping them and skip names of missing tables. A refused CREATE
 * must fail the returned future. One Vertx instance is shared by every run and closed once after
 * all tests.
 */
package cn.zalvetec.xiot.support.vertx.database.helper;

import cn.zalvetec.xiot.support.vertx.database.proxy.DatabaseProxy;

import io.vertx.core.Vertx;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import static cn.zalvetec.xiot.support.vertx.database.Databases.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseHelperTest {

    private static final Vertx vertx = Vertx.vertx();

    @AfterAll
    static void closeVertx() throws Exception {
        await(vertx.close());
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cn.zalvetec.xiot.support.vertx.database.Databases#configurations")
    void createsMissingTablesAndEmptiesExistingOnes(String name, JsonObject config) throws Exception {
        DatabaseProxy db = DatabaseProxy.create(vertx, config);
        // Dropping first makes the first createTables really create the table, whatever an earlier
        // run left behind.
        await(db.execSQL("t", "DROP TABLE IF EXISTS HELPER_A"));
        // a second CREATE of the same table would be refused, so the second call passes only if it skips it
        Map<String, String> tables = Collections.singletonMap("helper_a", "CREATE TABLE HELPER_A (ID INT PRIMARY KEY)");
        await(DatabaseHelper.createTables(vertx, config, tables));
        await(db.execSQL("t", "INSERT INTO HELPER_A (ID) VALUES (1)"));
        await(DatabaseHelper.createTables(vertx, config, tables));
        // One row after the second call shows the existing table was neither recreated nor
        // emptied.
        assertEquals(1, await(db.count("t", "helper_a")));

        // helper_missing never exists, so the call must succeed while skipping it.
        await(DatabaseHelper.deleteTables(vertx, config, Arrays.asList("helper_a", "helper_missing")));
        assertTrue(await(db.exists("t", "helper_a")));
        assertEquals(0, await(db.count("t", "helper_a")));
        await(db.close());
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("cn.zalvetec.xiot.support.vertx.database.Databases#configurations")
    void createTablesFailsWhenCreateIsRefused(String name, JsonObject config) {
        Map<String, String> tables = Collections.singletonMap("helper_bad", "CREATE TABLE HELPER_BAD (ID NO_SUCH_TYPE)");
        // The invalid column type makes the database refuse the statement, and the failed future
        // surfaces from get as an ExecutionException.
        assertThrows(ExecutionException.class, () -> await(DatabaseHelper.createTables(vertx, config, tables)));
    }
}
