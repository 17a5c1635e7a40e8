// Stand-in for the Flutter embedding (not served): no Dart code runs; the method calls sent to it are kept in order.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.util.ArrayList;
import java.util.List;

public class DartExecutor implements BinaryMessenger {
    public final List<String> received = new ArrayList<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        received.add(channel + "#" + method);
    }
}
