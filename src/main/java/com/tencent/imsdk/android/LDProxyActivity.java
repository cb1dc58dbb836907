package com.tencent.imsdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

/**
 * A transparent activity that lends its lifecycle to an LD adapter: Skynet's screens open over
 * it, and their results come back through it. registerLDCycle starts one for the callback.
 * onActivityResume tells that the proxy is back in front (after a screen opened over it closed),
 * so its first resume, right after onActivityCreate, and the resume of a finishing proxy are not
 * forwarded.
 */
public class LDProxyActivity extends Activity {
    private static final String EXTRA_CYCLE = "ld_cycle";
    private static final SparseArray<LDCycleCallback> CYCLES = new SparseArray<LDCycleCallback>();
    private static int lastId;

    private LDCycleCallback cycle;
    private boolean shown;

    public static void registerLDCycle(Context context, LDCycleCallback callback) {
        int id;
        synchronized (CYCLES) {
            id = ++lastId;
            CYCLES.put(id, callback);
        }
        Intent intent = new Intent(context, LDProxyActivity.class).putExtra(EXTRA_CYCLE, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = getIntent().getIntExtra(EXTRA_CYCLE, 0);
        synchronized (CYCLES) {
            cycle = CYCLES.get(id);
            CYCLES.remove(id);
        }
        if (cycle == null) {
            finish();
            return;
        }
        cycle.onActivityCreate(savedInstanceState, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        cycle.onActivitySaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cycle.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cycle.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        cycle.onRestart();
        cycle.onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shown && !isFinishing()) {
            cycle.onActivityResume();
        }
        shown = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        cycle.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        cycle.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cycle != null) {
            cycle.onActivityDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cycle.onRequestPermResult(requestCode, permissions, grantResults);
    }

    /** The proxy's lifecycle, as an adapter takes it; what an adapter does not take is ignored. */
    public static abstract class LDCycleCallback {
        protected abstract void onActivityCreate(Bundle savedInstanceState, Activity activity);

        protected abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

        protected abstract void onActivityDestroy();

        public abstract boolean onRequestPermResult(int requestCode, String[] permissions, int[] grantResults);

        protected void onActivitySaveInstanceState(Bundle outState) {
        }

        protected void onActivityStop() {
        }

        protected void onNewIntent(Intent intent) {
        }

        protected void onRestart() {
        }

        protected void onActivityRestart() {
        }

        protected void onActivityPause() {
        }

        protected void onActivityResume() {
        }
    }
}
