/*
 * Turns a JSON database configuration into a typed JdbcConfiguration and back again. Decoding
 * reads the connection string from "url", falls back to "jdbcUrl", and then picks the H2 or MySQL
 * codec by the URL prefix. Encoding picks the codec by the runtime class of the configuration
 * instead.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl.JdbcConfigurationH2ImplCodec;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl.JdbcConfigurationMysqlImplCodec;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.JdbcConfiguration;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationH2Impl;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationMySqlImpl;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationCodec {

    /**
     * An instance of neither known subclass gives a new empty JsonObject instead of an error.
     */
    public static JsonObject encode(JdbcConfiguration c) {
        if (c instanceof JdbcConfigurationMySqlImpl) {
            return JdbcConfigurationMysqlImplCodec.encode((JdbcConfigurationMySqlImpl) c);
        } else if (c instanceof JdbcConfigurationH2Impl) {
            return JdbcConfigurationH2ImplCodec.encode((JdbcConfigurationH2Impl) c);
        }
        return new JsonObject();
    }

    /**
     * When both keys are present, "url" wins. When neither key has a value, an
     * IllegalArgumentException is thrown.
     */
    public static JdbcConfiguration decode(JsonObject o) {
        String url = o.getString("url", null);
        if (url != null) {
            return decode(url, o);
        }

        String jdbcUrl = o.getString("jdbcUrl", null);
        if (jdbcUrl != null) {
            return decode(jdbcUrl, o);
        }

        throw new IllegalArgumentException("invalid configuration, url or jdbcUrl not found!");
    }

    /**
     * The prefix test is case-sensitive. The error message shows the whole JSON object rather than
     * the URL.
     */
    public static JdbcConfiguration decode(String url, JsonObject o) {
        if (url.startsWith("jdbc:h2")) {
            return JdbcConfigurationH2ImplCodec.decode(url, o);
        } else if (url.startsWith("jdbc:mysql")) {
            return JdbcConfigurationMysqlImplCodec.decode(url, o);
        } else {
            throw new IllegalArgumentException("invalid JdbcConfiguration: " + o);
        }
    }
}
