/*
 * Wraps one SessionCore and forwards every call to it, adding no state, checks or conversions of
 * its own. The static open method obtains a core from the five given arguments and returns that
 * core's handle. All other methods delegate to the wrapped core.
 */
package app.session.bridge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.session.sdk.common.engine.core.SessionCore;

import java.util.List;
import java.util.Map;

public class SessionHandle {
    private final SessionCore session;

    public SessionHandle(SessionCore core) { session = core; }

    /**
     * Returns whatever handle the obtained core supplies, which need not be a newly built
     * SessionHandle.
     */
    public static SessionHandle open(Context context, String app, String category, String label, Bundle flags) {
        return SessionCore.obtain(context, app, category, label, flags).getHandle();
    }

    public long getSessionId() { return session.getSessionId(); }

    public List<Bundle> fetchBundles(String key, String tag) { return session.fetchBundles(key, tag); }

    public Map<String, Object> fetchValues(String key, String tag, boolean decode) { return session.fetchValues(key, tag, decode); }

    public void launch(Activity activity, String action, String target) { session.launch(activity, action, target); }

    /**
     * store and merge both call submit, with false here and true in merge; only merge hands back
     * the Bundle that submit returns.
     */
    public void store(Bundle bundle) { session.submit(bundle, false); }

    public void remove(String key) { session.remove(key); }

    public void put(String key, String tag, Bundle bundle) { session.put(key, tag, bundle); }

    /**
     * Always passes true as the fourth argument, so callers of this wrapper cannot choose that
     * flag.
     */
    public void putValue(String key, String tag, Object value) { session.putValue(key, tag, value, true); }

    public Bundle merge(Bundle bundle) { return session.submit(bundle, true); }

    public String getName() { return session.getName(); }

    public void removeKey(String key) { session.removeKey(key); }

    public void replace(String key, String tag, Bundle content) { session.replace(key, tag, content); }

    public int count(String key) { return session.count(key); }

    public String getToken() { return session.getToken(); }

    public void save(Bundle bundle) { session.save(bundle); }

    public String getTag() { return session.getTag(); }

    public String getLabel() { return session.getLabel(); }

    public String getPath() { return session.getPath(); }
}
