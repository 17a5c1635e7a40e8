// Stand-in for the Flutter embedding (not served): where a channel's method calls go.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, String method, Object arguments);
}
