// Stand-in for io.flutter.embedding.engine.dart.DartExecutor: the Flutter engine and its Dart
// pages are not served in this build, so nothing runs Dart. The executor is the engine's
// messenger: it records every call the native side sends and keeps, per channel name, the
// handler the native side set, so a test can read what was sent (sent / sentOn) and play the
// Dart side (deliver).
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {

    /** Every call sent from the native side, on any channel, in order. */
    public final List<MethodCall> sent = new CopyOnWriteArrayList<>();

    private final List<String> sentChannels = new CopyOnWriteArrayList<>();
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();

    /** No Dart runs here: the calls sent are kept, and a test plays the Dart side. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public synchronized void send(String channel, MethodCall call) {
        sentChannels.add(channel);
        sent.add(call);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** The calls sent on one channel, in order. */
    public synchronized List<MethodCall> sentOn(String channel) {
        List<MethodCall> out = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++) {
            if (sentChannels.get(i).equals(channel)) {
                out.add(sent.get(i));
            }
        }
        return out;
    }

    /**
     * Plays the Dart side: hands call to the handler set on channel, on the calling thread.
     * result may be null (the reply is dropped). Returns false when no handler is set, as a
     * call nobody listens to goes unanswered.
     */
    public boolean deliver(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result != null ? result : new MethodChannel.Result() {
            @Override
            public void success(Object reply) {
            }
        });
        return true;
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
