/*
 * Checks that decode chooses the configuration class from the URL scheme and splits the URL into
 * its parts, and that missing or unsupported URLs are rejected. MySQL, embedded H2 and remote H2
 * URLs must each decode to their own implementation type. The casts make the test fail with
 * ClassCastException if a different type comes back.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationMySqlImpl;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.h2.JdbcConfigurationH2EmbeddedImpl;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.h2.JdbcConfigurationH2RemoteImpl;

import io.vertx.core.json.JsonObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class JdbcConfigurationCodecTest {

    @Test
    void decodesEachKindOfUrl() {
        JsonObject o = new JsonObject().put("url", "jdbc:mysql://db.local:3306/iot");
        JdbcConfigurationMySqlImpl mysql = (JdbcConfigurationMySqlImpl) JdbcConfigurationCodec.decode(o);
        assertEquals("db.local", mysql.host());
        assertEquals(3306, mysql.port());
        assertEquals("iot", mysql.database());
        // assertSame requires encode to return the very JsonObject that decode was given, not an
        // equal copy.
        assertSame(o, JdbcConfigurationCodec.encode(mysql));

        // Read from the jdbcUrl key; the text after the semicolon becomes the mode, so
        // "./db/iot;MODE=MySQL" gives path "./db/iot" and mode "MODE=MySQL".
        JdbcConfigurationH2EmbeddedImpl embedded = (JdbcConfigurationH2EmbeddedImpl) JdbcConfigurationCodec.decode(
            new JsonObject().put("jdbcUrl", "jdbc:h2:./db/iot;MODE=MySQL"));
        assertEquals("./db/iot", embedded.path());
        assertEquals("MODE=MySQL", embedded.mode());

        JdbcConfigurationH2RemoteImpl remote = (JdbcConfigurationH2RemoteImpl) JdbcConfigurationCodec.decode(
            new JsonObject().put("url", "jdbc:h2:tcp://localhost:9092/~/iot"));
        assertEquals("localhost", remote.host());
        assertEquals(9092, remote.port());
        assertEquals("~/iot", remote.database());
        assertNull(remote.mode());
    }

    @Test
    void decodeRejectsMissingOrUnknownUrl() {
        // A config with neither URL key and one with an unsupported scheme must both throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> JdbcConfigurationCodec.decode(new JsonObject()));
        assertThrows(IllegalArgumentException.class,
            () -> JdbcConfigurationCodec.decode(new JsonObject().put("url", "jdbc:sqlite:iot.db")));
    }
}
