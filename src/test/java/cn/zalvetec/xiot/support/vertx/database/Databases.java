/*
 * Supplies the shared test fixtures: a stream of named JDBC configurations that parameterized
 * tests pull in through MethodSource, and a blocking await for Vert.x futures. Each Arguments pair
 * is a display name and a config, matching the test parameters String name and JsonObject config.
 */
package cn.zalvetec.xiot.support.vertx.database;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import org.junit.jupiter.params.provider.Arguments;

import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

// The two configurations the database tests run on: embedded H2 through Hikari, the local MariaDB through the default provider.
public final class Databases {

    private Databases() {
    }

    /**
     * The H2 entry uses the keys jdbcUrl and username and the MySQL entry uses url and user, so
     * tests exercise both key spellings.
     */
    public static Stream<Arguments> configurations() {
        return Stream.of(
            Arguments.of("h2", new JsonObject()
                .put("jdbcUrl", "jdbc:h2:./target/test-db/iot")
                .put("provider_class", "io.vertx.ext.jdbc.spi.impl.HikariCPDataSourceProvider")
                .put("username", "sa")
                .put("password", "")),
            Arguments.of("mysql", new JsonObject()
                .put("url", "jdbc:mysql://localhost:3306/iot")
                .put("user", "iot")
                .put("password", "iot"))
        );
    }

    /**
     * Waits at most 30 seconds; a timeout raises TimeoutException and a failed future raises
     * ExecutionException.
     */
    public static <T> T await(Future<T> future) throws Exception {
        return future.toCompletionStage().toCompletableFuture().get(30, TimeUnit.SECONDS);
    }
}
