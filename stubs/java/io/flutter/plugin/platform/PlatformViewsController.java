// Stand-in for the Flutter embedding. Dart creates and disposes platform views over the channel
// "flutter/platform_views", as the engine does: "create" {id, viewType, params} builds the view
// with the factory's decoded creation args and shows it in the activity; "dispose" {id} ends it.
package io.flutter.plugin.platform;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewsController(Activity activity, BinaryMessenger messenger) {
        new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
            int id = ((Number) call.argument("id")).intValue();
            if (call.method.equals("create")) {
                PlatformViewFactory factory = factories.get((String) call.argument("viewType"));
                if (factory == null || views.containsKey(id)) {
                    result.error("error", "Cannot create view " + id + " of type " + call.argument("viewType"), null);
                    return;
                }
                Object params = factory.getCreateArgsCodec().decodeMessage(call.argument("params"));
                PlatformView view = factory.create(activity, id, params);
                views.put(id, view);
                activity.addContentView(view.getView(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                result.success(id);
            } else if (call.method.equals("dispose")) {
                PlatformView view = views.remove(id);
                if (view != null) {
                    ViewGroup parent = (ViewGroup) view.getView().getParent();
                    if (parent != null) parent.removeView(view.getView());
                    view.dispose();
                }
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public PlatformViewRegistry getRegistry() {
        return this;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) return false;
        factories.put(viewTypeId, factory);
        return true;
    }

    /** A member of the shrunk build that nothing in the program calls. */
    public static void b(PlatformViewsController controller) {
    }
}
