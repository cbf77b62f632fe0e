// Stand-in for io.flutter.plugin.common.BinaryMessenger: the Flutter engine is not served in this
// build, so there are no binary messages; a messenger carries whole MethodCalls by channel name.
// Written from the app's callers (MethodChannel is the only user).
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Native to Dart: hands a call on the named channel to the Dart side. */
    void send(String channel, MethodCall call);

    /** Dart to native: sets (or with null, removes) the one handler of the named channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
