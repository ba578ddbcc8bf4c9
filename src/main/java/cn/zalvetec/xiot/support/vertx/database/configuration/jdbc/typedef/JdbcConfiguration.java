/*
 * Base of every parsed JDBC configuration. It keeps the JSON it was decoded from, and each
 * subclass names its database kind through type().
 */
package cn.zalvetec.xiot.support.vertx.database.configuration.jdbc.typedef;

import io.vertx.core.json.JsonObject;

public abstract class JdbcConfiguration {

    private final JsonObject value;

    public JdbcConfiguration(JsonObject value) {
        this.value = value;
    }

    public JsonObject value() {
        return value;
    }

    public abstract String type();
}
