/*
 * Remote H2 configuration holding the host, port and database name taken from a TCP URL.
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.h2;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl.JdbcConfigurationH2Impl;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationH2RemoteImpl extends JdbcConfigurationH2Impl {

    private final String host;
    /**
     * The codec passes 0 here when the URL names no port.
     */
    private final int port;
    private final String database;

    public JdbcConfigurationH2RemoteImpl(JsonObject o, String mode, String host, int port, String database) {
        super(o, mode);
        this.host = host;
        this.port = port;
        this.database = database;
    }

    public String host() {
        return host;
    }

    public int port() {
        return port;
    }

    public String database() {
        return database;
    }
}
