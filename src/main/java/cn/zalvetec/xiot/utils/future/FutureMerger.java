package cn.zalvetec.xiot.utils.future;

import io.vertx.core.Future;

import java.util.List;

public class FutureMerger {

    private FutureMerger() {
    }

    // one future that succeeds when all of them have succeeded, and fails as soon as one fails
    public static Future<Void> merge(List<Future<Void>> futures) {
        // An empty list yields a future that has already succeeded.
        return Future.all(futures).mapEmpty();
    }
}
