// Stand-in for io.flutter.embedding.android.FlutterActivity: the Flutter engine is not served in
// this build, so the screen is an empty FrameLayout. The activity takes its engine from
// FlutterEngineCache under the id put in its Intent by CachedEngineIntentBuilder, and hands it
// to configureFlutterEngine during onCreate. Only the members ZooFlutterActivity uses.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {
    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String engineId = intent != null ? intent.getStringExtra(EXTRA_CACHED_ENGINE_ID) : null;
        FlutterEngine flutterEngine;
        if (engineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(engineId);
            if (flutterEngine == null) {
                throw new IllegalStateException(
                        "The requested cached FlutterEngine did not exist in the FlutterEngineCache: '"
                                + engineId + "'");
            }
        } else {
            flutterEngine = new FlutterEngine(this);
            flutterEngine.getDartExecutor().executeDartEntrypoint(
                    DartExecutor.DartEntrypoint.createDefault());
        }
        setContentView(new FrameLayout(this));
        configureFlutterEngine(flutterEngine);
    }

    /** Called once in onCreate with the activity's engine. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass,
                String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }
}
