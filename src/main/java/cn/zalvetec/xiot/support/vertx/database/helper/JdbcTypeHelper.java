/*
 * Reports the database kind, "h2" or "mysql", from a JSON configuration or a JDBC URL. It uses the
 * same key lookup and prefix tests as JdbcConfigurationCodec but builds no configuration.
 */
package cn.zalvetec.xiot.support.vertx.database.helper;

import io.vertx.core.json.JsonObject;

public class JdbcTypeHelper {

    public static String getType(JsonObject o) {
        String url = o.getString("url", null);
        if (url != null) {
            return getType(url);
        }

        String jdbcUrl = o.getString("jdbcUrl", null);
        if (jdbcUrl != null) {
            return getType(jdbcUrl);
        }

        throw new IllegalArgumentException("invalid configuration, url or jdbcUrl not found!");
    }

    /**
     * Only the prefix is checked, so "jdbc:mysql" without a host still returns "mysql" here, even
     * though decoding that URL would throw.
     */
    public static String getType(String url) {
        if (url.startsWith("jdbc:h2")) {
            return "h2";
        } else if (url.startsWith("jdbc:mysql")) {
            return "mysql";
        } else {
            throw new IllegalArgumentException("invalid url: " + url);
        }
    }

}
