/*
 * Wraps a Vert.x JDBC pool behind the DatabaseProxy interface, so callers get Futures of JSON
 * arrays, row maps, counts or completion for reads, counts, inserts, upserts, updates and deletes.
 * Every public method builds an SQL string, upper-casing table and column names, and sends it
 * through the single shared pool. Read results are turned into JsonArrays or maps keyed by
 * upper-case column names. Insert and upsert statements carry their values inline as SQL literals,
 * while selection arguments are bound through Tuples. Upserts become MySQL ON DUPLICATE KEY
 * statements or standard MERGE statements, chosen by the JDBC URL given at construction.
 */
package cn.zalvetec.xiot.support.vertx.database.proxy.impl;

import cn.zalvetec.xiot.support.vertx.database.proxy.DatabaseProxy;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.impl.logging.Logger;
import io.vertx.core.impl.logging.LoggerFactory;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.jdbcclient.JDBCPool;
import io.vertx.sqlclient.Row;
import io.vertx.sqlclient.RowIterator;
import io.vertx.sqlclient.RowSet;
import io.vertx.sqlclient.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

public class DatabaseProxyJdbcImpl implements DatabaseProxy {
  /**
   * Simple class name, used only as the logger name.
   */
  private final String TAG = DatabaseProxyJdbcImpl.class.getSimpleName();
  private final Logger logger = LoggerFactory.getLogger(TAG);

  /**
   * One pool, created in the constructor and shared by every query until close() releases it.
   */
  private final JDBCPool pool;
  /**
   * Fixed at construction; decides which upsert dialect preparedUpsertSQL emits.
   */
  private final boolean mysql;

  /**
   * The whole config goes to JDBCPool.pool. The URL is read from "url", then from "jdbcUrl", and
   * defaults to an empty string, which counts as not MySQL and so selects the MERGE form.
   */
  public DatabaseProxyJdbcImpl(Vertx vertx, JsonObject config) {
    logger.info("config: " + config);
    pool = JDBCPool.pool(vertx, config);
    mysql = isMysql(config.getString("url", config.getString("jdbcUrl", "")));
  }

  private boolean isMysql(String url) {
    return url.startsWith("jdbc:mysql");
  }
  
  @Override
  public Future<Boolean> exists(String traceId, String table) {
    Promise<Boolean> promise = Promise.promise();
    logger.info(String.format("[%s] exists: %s ?", traceId, table));
    // The table name is upper-cased because the INFORMATION_SCHEMA lookup compares names exactly.
    String sql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = '" + table.toUpperCase() + "'";

    execSQL(traceId, sql)
      .onSuccess(x -> {
        logger.info(String.format("[%s] tableExists: %s onSuccess: %s", traceId, table, x.toString()));
        // Expects one row shaped like {"COUNT(*)":1}; the future completes true only when the
        // count is exactly 1, and any other row shape fails it.
        if (x.size() == 1) {
          Object item0 = x.getValue(0);
          if (item0 instanceof JsonObject) {
//            {"COUNT(*)":1}
            JsonObject o = (JsonObject) item0;
            int count = o.getInteger("COUNT(*)", 0);
            promise.complete(count == 1);
          } else {
            promise.fail("item[0] not JsonObject");
          }
        } else {
          promise.fail("result.size != 1");
        }
      })
      .onFailure(promise::fail);

    return promise.future();
  }
  
  @Override
  public Future<JsonArray> execSQL(String traceId, String sql) {
    Promise<JsonArray> promise = Promise.promise();
    // The :1, :2 and :3 suffixes tag the request, result and failure log lines of one call under
    // the same trace id.
    logger.info(String.format("[%s:1] %s", traceId, sql));
    
    pool
        .query(sql)
        .execute()
        .map(this::toJsonArray)
        .onSuccess(x -> {
          logger.info(String.format("[%s:2] => %s", traceId, x.toString()));
          promise.complete(x);
        })
        .onFailure(e -> {
          logger.info(String.format("[%s:3] => fail: %s", traceId, e.getMessage()));
          promise.fail(e);
        })
    ;
    return promise.future();
  }

  @Override
  public Future<List<Map<String, Object>>> rawQuery(String traceId, String sql, String[] selectionArgs) {
    logger.debug(sql);
    // Each selectionArgs element is bound positionally to a placeholder in sql. The rows come back
    // as maps holding every column, keyed by upper-case column name.
    return pool
        .preparedQuery(sql)
        .execute(Tuple.from(selectionArgs))
        .map(this::toList)
    ;
  }
  
  @Override
  public Future<Map<String, Object>> rawQueryOne(String traceId, String sql, String[] selectionArgs) {
    Promise<Map<String, Object>> promise = Promise.promise();
    logger.debug(sql);
    rawQuery(traceId, sql, selectionArgs)
      .onFailure(promise::fail)
      .onSuccess(x -> {
        // Zero or several rows fail the future with the row count rather than picking one.
        if (x.size() == 1)
          promise.complete(x.get(0));
        else {
          logger.info(String.format("[%s] => fail: result.size error: %d, sql: %s", traceId, x.size(), sql));
          promise.fail("result.size error: " + x.size());
        }
      });
    return promise.future();
  }
  
  @Override
  public Future<List<Map<String, Object>>> query(String traceId, String table, String[] fields) {
    // Selects every column, then keeps only the requested fields, upper-cased, in each returned
    // map.
    String sql = "SELECT * FROM " + table.toUpperCase();
    logger.info(String.format("[%s] %s", traceId, sql));
    return pool
        .query(sql)
        .execute()
        .map(x -> {
          logger.info(String.format("[%s] => %s", traceId, toJsonArray(x)));
          return toList(x, fields);
        });
  }
  
  @Override
  public Future<List<Map<String, Object>>> query(String traceId, String table, String[] fields, String selection, String[] selectionArgs) {
    // Field and table names are upper-cased; selection is used verbatim and its placeholders are
    // bound from selectionArgs.
    String sql = String.format("SELECT %s FROM %s WHERE %s", String.join(", ", fields).toUpperCase(), table.toUpperCase(), selection);
    logger.info(String.format("[%s] %s", traceId, sql));
    logger.info(String.format("[%s] %s", traceId, String.join(" ", selectionArgs)));
    return pool
        .preparedQuery(sql)
        .execute(Tuple.from(selectionArgs))
        .map(x -> {
          logger.info(String.format("[%s] => %s", traceId, toJsonArray(x)));
          return toList(x, fields);
        });
  }
  
  @Override
  public Future<Map<String, Object>> queryOne(String traceId, String table, String[] fields, String selection, String[] selectionArgs) {
    Promise<Map<String, Object>> promise = Promise.promise();
    query(traceId, table, fields, selection, selectionArgs)
      .onFailure(promise::fail)
      .onSuccess(x -> {
        // Same one-row rule as rawQueryOne: any other row count fails with "result.size error: n".
        if (x.size() == 1)
          promise.complete(x.get(0));
        else
          promise.fail("result.size error: " + x.size());
      });
    return promise.future();
  }
  
  @Override
  public Future<Void> bulkInsert(String traceId, String table, List<Map<String, Object>> list) {
    // A null key makes the shared private bulkUpsert emit a plain INSERT instead of an upsert.
    return bulkUpsert(traceId, table, list, null);
  }
  
  @Override
  public Future<Void> bulkUpsert(String traceId, String table, String key, List<Map<String, Object>> list) {
    // Reorders the arguments into the private overload, where a non-null key selects the upsert
    // SQL.
    return bulkUpsert(traceId, table, list, key);
  }
  
  @Override
  public Future<Void> insert(String traceId, String table, Map<String, Object> values) {
    return upsert(traceId, table, values, null);
  }
  
  @Override
  public Future<Void> upsert(String traceId, String table, String key, Map<String, Object> values) {
    return upsert(traceId, table, values, key);
  }

  @Override
  public Future<Void> delete(String traceId, String table) {
    Promise<Void> promise = Promise.promise();
    // Has no WHERE clause, so every row of the table is removed.
    String sql = "DELETE FROM " + table.toUpperCase();
    logger.info(String.format("[%s] %s", traceId, sql));
    
    pool
        .query(sql)
        .execute()
        .onFailure(e -> {
          logger.info(String.format("[%s] %s => fail: %s", traceId, sql, e.getMessage()));
          promise.fail(e);
        })
        .onSuccess(rows -> {
          logger.info(String.format("[%s] %s => success!", traceId, sql));
          promise.complete();
        })
    ;
    return promise.future();
  }
  
  @Override
  public Future<Void> delete(String traceId, String table, String selection, String[] selectionArgs) {
    String sql = String.format("DELETE FROM %s WHERE %s", table.toUpperCase(), selection);
    Promise<Void> promise = Promise.promise();
  
    pool
        .preparedQuery(sql)
        .execute(Tuple.from(selectionArgs))
        .onFailure(e -> {
          logger.info(String.format("[%s] %s => fail: %s", traceId, sql, e.getMessage()));
          promise.fail(e);
        })
        .onSuccess(rows -> {
          logger.info(String.format("[%s] %s => success!", traceId, sql));
          promise.complete();
        })
    ;
    return promise.future();
  }

  @Override
  public Future<Void> update(String traceId, String table, Map<String, Object> values) {
    // An empty map never reaches the database; the future succeeds at once.
    if (values.isEmpty()) {
      return Future.succeededFuture();
    }
  
    StringBuilder fields = new StringBuilder();
  
    int i = 0;
    // Builds "COL = literal" pairs in the map's iteration order. For example, name O'Neil and age
    // 3 become NAME = 'O''Neil', AGE = 3.
    for (String key : values.keySet()) {
      if (i > 0) {
        fields.append(", ");
      }
      fields.append(key.toUpperCase());
      fields.append(" = ");
      fields.append(getValue(values.get(key)));
      i++;
    }
  
    String sql = String.format("UPDATE %s SET %s", table.toUpperCase(), fields);
    logger.info(String.format("[%s] %s", traceId, sql));

    return pool
        .preparedQuery(sql)
        .execute()
        .map(x -> null);
  }
  
  @Override
  public Future<Void> update(String traceId, String table, Map<String, Object> values, String where, String[] selectionArgs) {
    if (values.isEmpty()) {
      return Future.succeededFuture();
    }
  
    StringBuilder fields = new StringBuilder();
  
    int i = 0;
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      if (i > 0) {
        fields.append(", ");
      }
      // Unlike the overload without a where clause, keys are written as given and not upper-cased.
      // Only the where placeholders are bound from selectionArgs; the SET values are inline
      // literals.
      fields.append(entry.getKey());
      fields.append(" = ");
      fields.append(getValue(entry.getValue()));
      i++;
    }
  
    String sql = String.format("UPDATE %s SET %s WHERE %s", table.toUpperCase(), fields, where);
    Tuple tuple = Tuple.from(selectionArgs);
    logger.info(String.format("[%s] %s %s", traceId, sql, toJsonObject(tuple)));
  
    Promise<Void> promise = Promise.promise();
  
    pool
        .preparedQuery(sql)
        .execute(tuple)
        .onFailure(e -> {
          logger.info(String.format("[%s] %s => fail: %s", traceId, sql, e.getMessage()));
          promise.fail(e);
        })
        .onSuccess(rows -> {
          logger.info(String.format("[%s] %s => success!", traceId, sql));
          promise.complete();
        })
    ;
  
    return promise.future();
  }
  
  /**
   * Keys the tuple's values by position ("0", "1", ...), only so the bound arguments can be
   * logged.
   */
  private JsonObject toJsonObject(Tuple tuple) {
    JsonObject object = new JsonObject();
    
    for (int i = 0; i < tuple.size(); i++) {
      object.put(Integer.toString(i), tuple.getJson(i));
    }
    
    return object;
  }
  
  @Override
  public Future<Integer> count(String traceId, String table) {
    // The CNT alias gives the count a known key for toCountResult to read.
    String sql = "SELECT COUNT(1) CNT FROM " + table.toUpperCase();
    return execSQL(traceId, sql)
        .compose(this::toCountResult)
        .onFailure(e -> logger.error(sql + " => fail: " + e.getMessage()));
  }
  
  @Override
  public Future<Integer> count(String traceId, String table, String selection, String[] selectionArgs) {
    StringBuilder sqlBuilder = new StringBuilder("SELECT COUNT(1) CNT FROM ");
    sqlBuilder.append(table.toUpperCase());
    
    // A null or blank selection leaves out the WHERE clause, so the whole table is counted.
    if (selection != null && !selection.trim().isEmpty()) {
      sqlBuilder.append(" WHERE ").append(selection);
    }
    
    String sql = sqlBuilder.toString();
  
    return pool
        .preparedQuery(sql)
        .execute(Tuple.from(selectionArgs))
        .map(this::toJsonArray)
        .compose(this::toCountResult)
        .onFailure(e -> {
          logger.error(sql + " => fail: " + e.getMessage());
        })
        ;
  }
  
  @Override
  public Future<Void> close() {
    return pool.close();
  }
  
  /**
   * Strings become quoted literals. Other values are returned as they are and later appended
   * through their string form, so a null value ends up as the SQL text null.
   */
  private Object getValue(Object value) {
    if (value instanceof String) {
      // Quote string literals, doubling embedded single quotes
      return "'" + ((String) value).replace("'", "''") + "'";
    }
  
    return value;
  }
  
  /**
   * Returns a Future rather than a plain value so compose can turn a wrong row shape into a
   * failure. A row without CNT counts as 0.
   */
  private Future<Integer> toCountResult(JsonArray x) {
    logger.debug("toCountResult: " + x.toString());
  
    if (x.size() == 1) {
      Object item0 = x.getValue(0);
      if (item0 instanceof JsonObject) {
        JsonObject o = (JsonObject) item0;
        int count = o.getInteger("CNT", 0);
        return Future.succeededFuture(count);
      } else {
        return Future.failedFuture("item0 not JsonObject");
      }
    } else {
      return Future.failedFuture("result.size != 1");
    }
  }
  
  /**
   * Each row becomes a JsonObject keyed by the column names the driver reports.
   */
  private JsonArray toJsonArray(RowSet<Row> rows) {
    List<JsonObject> list = new ArrayList<>();
    RowIterator<Row> iterator = rows.iterator();
    while (iterator.hasNext()) {
      Row row = iterator.next();
      list.add(row.toJson());
    }
    return new JsonArray(list);
  }
  
  private List<Map<String, Object>> toList(RowSet<Row> rows, String[] fields) {
    List<Map<String, Object>> list = new ArrayList<>();
  
    try {
      // A NoSuchElementException raised while reading the requested fields stops the mapping. It
      // is logged with the whole row set, and the rows mapped before it are still returned.
      for (RowIterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
        Row row = iterator.next();
        Map<String, Object> values = new HashMap<>();
        for (String field : fields) {
          String name = field.toUpperCase();
          values.put(name, row.getValue(name));
        }
        list.add(values);
      }
    } catch (NoSuchElementException e) {
      logger.error(e.getMessage() + ", JsonArray: " + toJsonArray(rows));
    }
  
    return list;
  }
  
  private List<Map<String, Object>> toList(RowSet<Row> rows) {
    List<Map<String, Object>> list = new ArrayList<>();
    
    try {
      for (RowIterator<Row> iterator = rows.iterator(); iterator.hasNext();) {
        Row row = iterator.next();
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < row.size(); i++) {
          // Column names are upper-cased so map keys match the upper-case names used everywhere
          // else in this class.
          String name = row.getColumnName(i).toUpperCase();
          Object value = row.getValue(i);
          values.put(name, value);
        }
        list.add(values);
      }
    } catch (NoSuchElementException e) {
      logger.error(e.getMessage() + ", JsonArray: " + toJsonArray(rows));
    }
    
    return list;
  }
  
  private Future<Void> upsert(String traceId, String table, Map<String, Object> values, String key) {
    if (values.isEmpty()) {
      return Future.succeededFuture();
    }
    
    Promise<Void> promise = Promise.promise();
    
    // Names and values are filled in the same entry order, so the n-th column always pairs with
    // the n-th value.
    List<String> fields = new ArrayList<>(values.size());
    List<Object> fieldValues = new ArrayList<>(values.size());
    for (Map.Entry<String, Object> entry : values.entrySet()) {
      fields.add(entry.getKey());
      fieldValues.add(entry.getValue());
    }
    
    // Wrapped as a one-row list so the same multi-row SQL builders serve a single record.
    List<List<Object>> valuesList = new ArrayList<>(1);
    valuesList.add(fieldValues);
    
    String sql = key != null ?
        preparedUpsertSQL(traceId, table, key, fields.toArray(new String[0]), valuesList)
        :
        preparedInsertSQL(traceId, table, fields.toArray(new String[0]), valuesList);
    
    // Sent as a plain query because all values are already inline literals in the SQL.
    pool
      .query(sql)
      .execute()
      .onFailure(e -> {
        logger.info(String.format("[%s] %s => fail: %s", traceId, sql, e.getMessage()));
        promise.fail(e);
      })
      .onSuccess(rows -> {
        logger.info(String.format("[%s] %s => success!", traceId, sql));
        promise.complete();
      })
    ;
    
    return promise.future();
  }
  
  private Future<Void> bulkUpsert(String traceId, String table, List<Map<String, Object>> list, String key) {
    Promise<Void> promise = Promise.promise();
  
    if (!list.isEmpty()) {
      // The first map fixes the column set and order. Later maps are read by those keys, so a
      // missing key yields null and extra keys are dropped. For example, {a:1,b:2} and {a:3} give
      // rows (1, 2) and (3, null) when the first map yields a, b.
      String[] fields = list.get(0).keySet().toArray(new String[0]);
      List<List<Object>> valuesList = new ArrayList<>(list.size());
      for (Map<String, Object> valuesMap : list) {
        List<Object> valuesSet = new ArrayList<>(valuesMap.size());
        for (String field : fields) {
          valuesSet.add(valuesMap.get(field));
        }
        valuesList.add(valuesSet);
      }
  
      String sql = key == null ?
              preparedInsertSQL(traceId, table, fields, valuesList)
              :
              preparedUpsertSQL(traceId, table, key, fields, valuesList)
      ;
      logger.info(sql);
  
      pool
          .query(sql)
          .execute()
          .onFailure(e -> {
            logger.info(String.format("[%s] %s => fail: %s", traceId, sql, e.getMessage()));
            promise.fail(e);
          })
          .onSuccess(rows -> {
            logger.info(String.format("[%s] %s => success!", traceId, sql));
            promise.complete();
          })
      ;
    } else {
      // An empty list completes immediately without touching the database.
      promise.complete();
    }
    return promise.future();
  }
  
  private String preparedUpsertSQL(String traceId, String tableName, String key, String[] fields, List<List<Object>> valuesList) {
    return mysql ?
        _preparedUpsertSQLOnMysql(traceId, tableName, key, fields, valuesList)
        :
        _preparedUpsertSQL(traceId, tableName, key, fields, valuesList)
    ;
  }
  
  private String _preparedUpsertSQL(String traceId, String tableName, String key, String[] fields, List<List<Object>> valuesList) {
    // Merges the literal rows as source s into target t, matching on the key column. Matched rows
    // update every non-key column, and unmatched rows insert every column.
    return "MERGE INTO " + tableName + " AS t\n" +
        "  USING (\n" +
        "    VALUES\n" + String.join(",\n", toValues(valuesList)) + "\n" +
        "  ) AS s (" + String.join(", ", fields).toUpperCase() + ")\n" +
        " ON t." + key.toUpperCase() + " = s." + key.toUpperCase() + "\n" +
        " WHEN MATCHED THEN\n" +
        "   UPDATE SET " + String.join(", ", assignment(fields, key)) + "\n" +
        " WHEN NOT MATCHED THEN\n" +
        "   INSERT (" + String.join(", ", toInsertFields(fields)) + ")\n" +
        "   VALUES (" + String.join(", ", toInsertValues(fields)) + ")\n"
        ;
  }
  
  private String _preparedUpsertSQLOnMysql(String traceId, String tableName, String key, String[] fields, List<List<Object>> valuesList) {
    // For example, table dev, fields id and name, and the row (1, "a") give INSERT INTO DEV(ID,
    // NAME) VALUES (1, 'a') ON DUPLICATE KEY UPDATE ID=VALUES(ID), NAME=VALUES(NAME).
    StringBuilder s = new StringBuilder();
    s.append("INSERT INTO ").append(tableName.toUpperCase());
    s.append('(').append(String.join(", ", fields).toUpperCase()).append(")");
    s.append(" VALUES ");
    for (int i = 0; i < valuesList.size(); i++) {
      int j = 0;
      if (i > 0) {
        s.append(", ");
      }
      s.append("(");
      for (Object value : valuesList.get(i)) {
        if (j > 0) {
          s.append(", ");
        }
        s.append(getValue(value));
        j++;
      }
      s.append(")");
    }
    // MySQL applies the update only when a row collides with an existing primary or unique key,
    // copying in every listed column from the incoming row.
    s.append(" ON DUPLICATE KEY UPDATE ");
    for (int k = 0; k < fields.length; k++) {
      String field = fields[k].toUpperCase();
      if (k > 0) {
        s.append(", ");
      }
      s.append(field).append("=VALUES(").append(field).append(")");
    }
    
    return s.toString();
  }
  /**
   * The key is compared case-sensitively before upper-casing, so it is left out of the SET list
   * only when spelled exactly as in fields. For fields id and name with key id, this gives t.NAME
   * = s.NAME.
   */
  private List<String> assignment(String[] fields, String key) {
    return Arrays
      .stream(fields)
      .filter(x -> !x.equals(key))
      .map(String::toUpperCase)
      .map(x -> "t." + x + " = s." + x)
      .collect(Collectors.toList())
    ;
  }
  
  private List<String> toInsertFields(String[] fields) {
    return Arrays
      .stream(fields)
      .map(String::toUpperCase)
      .collect(Collectors.toList())
    ;
  }
  
  /**
   * Inserts take values from the MERGE source alias, for example s.ID and s.NAME.
   */
  private List<String> toInsertValues(String[] fields) {
    return Arrays
      .stream(fields)
      .map(String::toUpperCase)
      .map(x -> "s." + x)
      .collect(Collectors.toList())
    ;
  }
  
  private List<String> toValues(List<List<Object>> list) {
    return list.stream()
      .map(this::toValue)
      .collect(Collectors.toList())
    ;
  }
  
  /**
   * The leading spaces only indent each row inside the VALUES block of the MERGE text.
   */
  private String toValue(List<Object> values) {
    return "      (" + String.join(", ", toList(values)) + ")";
  }
  
  private List<String> toList(List<Object> values) {
    List<String> list = new ArrayList<>();
    
    // Strings are quoted with embedded quotes doubled. A null element is written by String.join as
    // the text null, which the SQL reads as NULL.
    for (Object value : values) {
      if (value instanceof String)
        list.add(String.format("'%s'", ((String) value).replace("'", "''")));
      else if (value == null)
        list.add(null);
      else
        list.add(value.toString());
    }
    
    return list;
  }
  
  /**
   * Builds a single multi-row INSERT, with rows separated by commas and values rendered through
   * getValue in the fields order.
   */
  private String preparedInsertSQL(String traceId, String tableName, String[] fields, List<List<Object>> valuesList) {
    StringBuilder s = new StringBuilder();
    s.append("INSERT INTO ").append(tableName.toUpperCase());
    s.append('(').append(String.join(", ", fields).toUpperCase()).append(")");
    s.append(" VALUES ");
    for (int i = 0; i < valuesList.size(); i++) {
      int j = 0;
      if (i > 0) {
        s.append(", ");
      }
      s.append("(");
      for (Object value : valuesList.get(i)) {
        if (j > 0) {
          s.append(", ");
        }
        s.append(getValue(value));
        j++;
      }
      s.append(")");
    }
    
    return s.toString();
  }
  
}
