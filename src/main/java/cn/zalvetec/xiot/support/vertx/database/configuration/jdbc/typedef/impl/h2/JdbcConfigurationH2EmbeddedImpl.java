/*
 * Embedded H2 configuration. It carries the location exactly as written after "jdbc:h2:", such as
 * a relative file path, and its parent keeps the mode and the JSON.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.h2;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationH2Impl;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationH2EmbeddedImpl extends JdbcConfigurationH2Impl {

    private final String path;

    public JdbcConfigurationH2EmbeddedImpl(JsonObject o, String mode, String path) {
        super(o, mode);
        this.path = path;
    }

    public String path() {
        return path;
    }
}
