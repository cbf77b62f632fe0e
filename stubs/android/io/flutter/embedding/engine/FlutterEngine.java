// Stand-in for io.flutter.embedding.engine.FlutterEngine: the Flutter engine is not served in
// this build. An engine is only its DartExecutor, the messenger its channels use.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
