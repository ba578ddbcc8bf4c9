/*
 * Checks that calling H2embedded.initialize twice in a row throws nothing.
 */
package cn.zalvetec.xiot.support.vertx.database.h2;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class H2embeddedTest {

    @Test
    void initializeLoadsTheDriverOnce() {
        assertDoesNotThrow(H2embedded::initialize);
        assertDoesNotThrow(H2embedded::initialize);
    }
}
