/*
 * Checks that getType takes the database kind from the scheme after "jdbc:", whether the config
 * holds the URL under url or jdbcUrl. A config with no URL must throw IllegalArgumentException,
 * and so must an unsupported scheme.
 */
package cn.zalvetec.xiot.support.vertx.database.helper;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JdbcTypeHelperTest {

    @Test
    void getTypeFromEitherKeyOrUrl() {
        assertEquals("mysql", JdbcTypeHelper.getType(new JsonObject().put("url", "jdbc:mysql://localhost:3306/iot")));
        assertEquals("h2", JdbcTypeHelper.getType(new JsonObject().put("jdbcUrl", "jdbc:h2:./db/iot")));
        assertThrows(IllegalArgumentException.class, () -> JdbcTypeHelper.getType(new JsonObject()));
        // This overload takes the URL string directly instead of a config.
        assertThrows(IllegalArgumentException.class, () -> JdbcTypeHelper.getType("jdbc:sqlite:iot.db"));
    }
}
