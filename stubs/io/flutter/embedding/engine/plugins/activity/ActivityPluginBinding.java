/* Stand-in for the Flutter embedding: the activity handed to an ActivityAware plugin. */
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
