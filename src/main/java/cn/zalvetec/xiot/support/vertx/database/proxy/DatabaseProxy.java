package cn.zalvetec.xiot.support.vertx.database.proxy;

import cn.zalvetec.xiot.support.vertx.database.proxy.impl.DatabaseProxyJdbcImpl;

import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;

public interface DatabaseProxy {

    static DatabaseProxy create(Vertx vertx, JsonObject config) {
        return new DatabaseProxyJdbcImpl(vertx, config);
    }

    Future<Boolean> exists(String tableName, String viewName);

    Future<JsonArray> execSQL(String command, String updateOnly);

    Future<List<Map<String, Object>>> rawQuery(String sql, String selectOnly, String[] selectArgs);

    Future<Map<String, Object>> rawQueryOne(String sql, String selectOnly, String[] selectArgs);

    Future<List<Map<String, Object>>> query(String tableName, String fields, String[] keys);

    Future<List<Map<String, Object>>> query(String tableName, String fields, String[] keys, String conditions, String[] values);

    Future<Map<String, Object>> queryOne(String tableName, String fields, String[] keys, String conditions, String[] values);

    Future<Void> bulkInsert(String tableName, String keys, List<Map<String, Object>> rows);

    Future<Void> bulkUpsert(String tableName, String conditions, String upsertNames, List<Map<String, Object>> rows);

    Future<Void> insert(String tableName, String keys, Map<String, Object> row);

    Future<Void> upsert(String tableName, String conditions, String upsertNames, Map<String, Object> row);

    Future<Void> delete(String tableName, String conditions);

    Future<Void> delete(String tableName, String conditions, String where, String[] args);

    Future<Void> update(String tableName, String keys, Map<String, Object> row);

    Future<Void> update(String tableName, String keys, Map<String, Object> row, String conditions, String[] args);

    Future<Integer> count(String tableName, String conditions);

    Future<Integer> count(String tableName, String conditions, String where, String[] args);

    Future<Void> close();
}
