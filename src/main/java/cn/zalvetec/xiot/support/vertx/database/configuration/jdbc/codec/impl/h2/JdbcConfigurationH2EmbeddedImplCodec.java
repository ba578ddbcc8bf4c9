/*
 * Wraps the segments of an embedded H2 URL into an embedded configuration that keeps the original
 * JSON. Encoding returns that JSON.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl.h2;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationH2Impl;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.h2.JdbcConfigurationH2EmbeddedImpl;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationH2EmbeddedImplCodec {

    public static JsonObject encode(JdbcConfigurationH2Impl c) {
        return c.value();
    }

    /**
     * segments[0] becomes the path as written, for example "./db/iot". The mode stays null when
     * the URL has no ";" part, and any segment after the second is ignored.
     */
    public static JdbcConfigurationH2Impl decode(String[] segments, JsonObject o) {
        String path = segments[0];
        String mode = null;
        if (segments.length > 1) {
            mode = segments[1];
        }
        return new JdbcConfigurationH2EmbeddedImpl(o, mode, path);
    }
}
