/*
 * Hands the newly created activity to a callback registered before the start. start keeps the
 * callback in a static field, and onCreate takes it and clears the field. Only one callback can be
 * pending, so a second start before creation replaces the first.
 */
package falcon.modules.core.thirdparty.mediation.fsnads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the fullscreen native dialogs. FsnAd builds its dialog on the created activity and
 * finishes it when the dialog is dismissed.
 */
public class FsnActivity extends Activity {

    public interface OnCreatedCallback {
        void onCreated(FsnActivity activity);
    }

    private static OnCreatedCallback pendingCallback;

    public static void start(Activity activity, OnCreatedCallback callback) {
        pendingCallback = callback;
        activity.startActivity(new Intent(activity, FsnActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnCreatedCallback callback = pendingCallback;
        // Clearing the field means a later onCreate, for example of a recreated instance, finds no
        // callback and runs nothing.
        pendingCallback = null;
        if (callback != null) {
            callback.onCreated(this);
        }
    }
}
