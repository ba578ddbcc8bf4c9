/*
 * Checks that the DatabaseValues getters find a column whatever case the requested name uses and
 * convert the stored value to the requested type. The given default must come back when the column
 * is missing or its value can't be converted.
 */
package cn.zalvetec.xiot.support.vertx.database.proxy;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DatabaseValuesTest {

    @Test
    void readsTypedValuesByAnyCaseName() {
        LocalDateTime seen = LocalDateTime.of(2026, 1, 2, 3, 4);
        Map<String, Object> row = new HashMap<>();
        row.put("NAME", "lamp");
        row.put("HITS", 3L);
        row.put("SIZE", 7);
        row.put("SEEN", seen);
        row.put("META", "{\"a\":1}");
        row.put("TAGS", "[\"x\"]");

        assertEquals("lamp", DatabaseValues.getString(row, "name", null));
        // HITS holds the Long 3 but is read as an Integer, and SIZE holds the int 7 but is read as
        // a Long.
        assertEquals(3, DatabaseValues.getInteger(row, "Hits", -1));
        assertEquals(7L, DatabaseValues.getLong(row, "size", -1L));
        assertEquals(seen, DatabaseValues.getLocalDateTime(row, "seen", null));
        // The JSON text stored in META and TAGS is parsed into a JsonObject and a JsonArray.
        assertEquals(new JsonObject().put("a", 1), DatabaseValues.getJsonObject(row, "meta", null));
        assertEquals(new JsonArray().add("x"), DatabaseValues.getJsonArray(row, "tags", null));
        // "lamp" isn't a number, so the default -1 comes back instead of an exception.
        assertEquals(-1, DatabaseValues.getInteger(row, "name", -1));
        assertEquals("none", DatabaseValues.getString(row, "missing", "none"));
    }
}
