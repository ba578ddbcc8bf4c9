/*
 * Pulls the host, an optional port and the database name out of an H2 TCP location with a regular
 * expression. It builds a remote configuration from them, taking the mode from the second segment
 * when there is one.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl.h2;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationH2Impl;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.h2.JdbcConfigurationH2RemoteImpl;

import io.vertx.core.json.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcConfigurationH2RemoteImplCodec {

    private static final String REGEX = "tcp://([^/]+)/";

    public static JsonObject encode(JdbcConfigurationH2Impl c) {
        return c.value();
    }

    public static JdbcConfigurationH2RemoteImpl decode(String[] segments, JsonObject o) {
        String host = null;
        int port = 0;
        String database = null;
        String mode = null;

        System.out.println("=== segments[0]: " + segments[0]);

        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(segments[0]);

        if (matcher.find()) {
            String match = matcher.group();
            database = segments[0].replace(match, "");
            String hostAndPort = match.replace("tcp://", "").replace("/", "");
            String[] a = hostAndPort.split(":");
            host = a[0];
            if (a.length == 2) {
                port = Integer.parseInt(a[1]);
            }
        }

        if (host != null && database != null) {
            if (segments.length > 1) {
                mode = segments[1];
            }
            return new JdbcConfigurationH2RemoteImpl(o, mode, host, port, database);
        }

        throw new IllegalArgumentException("invalid JdbcConfiguration: " + o);
    }
}
