/*
 * Declares an asynchronous database access contract in which every operation returns a Vert.x
 * Future and, apart from close, takes a trace identifier as its first argument. The static factory
 * binds the contract to the JDBC-backed implementation, and DatabaseValues reads typed fields out
 * of the row maps that the query methods complete with.
 */
package cn.zalvetec.xiot.support.vertx.database.proxy;

import cn.zalvetec.xiot.support.vertx.database.proxy.impl.DatabaseProxyJdbcImpl;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;

public interface DatabaseProxy {

    /**
     * Each call builds a new implementation from the given Vert.x instance and configuration;
     * nothing here caches it, so code that wants one shared proxy per name can register it in
     * DatabaseProxyHolder.
     */
    static DatabaseProxy create(Vertx vertx, JsonObject config) {
        return new DatabaseProxyJdbcImpl(vertx, config);
    }

    Future<Boolean> exists(String traceId, String table);

    Future<JsonArray> execSQL(String traceId, String sql);

    /**
     * The SQL text and its selection arguments are passed separately, and the Future completes
     * with a list of maps; rawQueryOne and queryOne complete with a single map instead.
     */
    Future<List<Map<String, Object>>> rawQuery(String traceId, String sql, String[] selectionArgs);

    Future<Map<String, Object>> rawQueryOne(String traceId, String sql, String[] selectionArgs);

    Future<List<Map<String, Object>>> query(String traceId, String table, String[] fields);

    Future<List<Map<String, Object>>> query(String traceId, String table, String[] fields, String selection, String[] selectionArgs);

    Future<Map<String, Object>> queryOne(String traceId, String table, String[] fields, String selection, String[] selectionArgs);

    Future<Void> bulkInsert(String traceId, String table, List<Map<String, Object>> list);

    /**
     * The upsert variants take an extra key argument that the insert variants lack.
     */
    Future<Void> bulkUpsert(String traceId, String table, String key, List<Map<String, Object>> list);

    Future<Void> insert(String traceId, String table, Map<String, Object> values);

    Future<Void> upsert(String traceId, String table, String key, Map<String, Object> values);

    Future<Void> delete(String traceId, String table);

    Future<Void> delete(String traceId, String table, String selection, String[] selectionArgs);

    Future<Void> update(String traceId, String table, Map<String, Object> values);

    Future<Void> update(String traceId, String table, Map<String, Object> values, String where, String[] selectionArgs);

    Future<Integer> count(String traceId, String table);

    Future<Integer> count(String traceId, String table, String selection, String[] selectionArgs);

    /**
     * This is the only operation without a trace identifier.
     */
    Future<Void> close();
}
