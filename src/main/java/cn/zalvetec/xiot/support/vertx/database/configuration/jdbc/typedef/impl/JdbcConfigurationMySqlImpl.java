/*
 * Holds the host, port and database parsed from a MySQL URL, next to the source JSON. type()
 * reports "mysql".
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.impl;

import cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef.JdbcConfiguration;

import io.vertx.core.json.JsonObject;

public class JdbcConfigurationMySqlImpl extends JdbcConfiguration {

    private final String host;
    private final int port;
    private final String database;

    /**
     * The JSON argument comes last here, while the H2 constructors take it first.
     */
    public JdbcConfigurationMySqlImpl(String host, int port, String database, JsonObject o) {
        super(o);
        this.host = host;
        this.port = port;
        this.database = database;
    }

    @Override
    public String type() {
        return "mysql";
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
