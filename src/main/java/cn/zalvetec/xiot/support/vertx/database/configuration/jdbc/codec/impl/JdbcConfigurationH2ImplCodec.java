/*
 * Sends an H2 connection string to the remote or the embedded codec, depending on whether its
 * location starts with "tcp". Encoding returns the stored JSON unchanged.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl.h2.JdbcConfigurationH2EmbeddedImplCodec;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.codec.impl.h2.JdbcConfigurationH2RemoteImplCodec;
import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationH2Impl;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationH2ImplCodec {

    public static JsonObject encode(JdbcConfigurationH2Impl c) {
        return c.value();
    }

    public static JdbcConfigurationH2Impl decode(String url, JsonObject o) {
        // first segment is the location, the optional second one the mode
        String[] segments = url.replace("jdbc:h2:", "").split(";");

        if (segments[0].startsWith("tcp")) {
            return JdbcConfigurationH2RemoteImplCodec.decode(segments, o);
        }

        return JdbcConfigurationH2EmbeddedImplCodec.decode(segments, o);
    }
}
