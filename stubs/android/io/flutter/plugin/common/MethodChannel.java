// Stand-in for io.flutter.plugin.common.MethodChannel: the Flutter engine is not served in this
// build. A channel is a name on a messenger: invokeMethod hands the call to the messenger (the
// stand-in DartExecutor records it for tests), and the handler set here is the one the "Dart
// side" (a test, through DartExecutor.deliver) reaches. Only the members the app calls.
package io.flutter.plugin.common;

public class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        if (messenger == null || name == null) {
            throw new IllegalArgumentException("messenger and name must not be null");
        }
        this.messenger = messenger;
        this.name = name;
    }

    /** One handler per channel name and messenger: a later handler replaces an earlier one. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, new MethodCall(method, arguments));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);
    }
}
