package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationMySqlImpl;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationMysqlImplCodec {

    public static JsonObject encode(JdbcConfigurationMySqlImpl c) {
        return c.value();
    }

    public static JdbcConfigurationMySqlImpl decode(String url, JsonObject o) {
        String[] segments = url.split("://");
        if (segments.length >= 2 && segments[0].equals("jdbc:mysql")) {
            String[] a = segments[1].split(":");
            if (a.length >= 2) {
                String host = a[0];
                String[] b = a[1].split("/");
                if (b.length >= 2) {
                    int port = Integer.parseInt(b[0]);
                    String database = b[1];
                    return new JdbcConfigurationMySqlImpl(host, port, database, o);
                }
            }
        }
        throw new IllegalArgumentException("invalid url: " + url);
    }
}
