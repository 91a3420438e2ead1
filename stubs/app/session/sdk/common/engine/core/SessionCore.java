/*
 * Sessions sit in one static map keyed by app, category and label joined with slashes, so obtain
 * gives every caller the same instance and its one SessionHandle; nothing ever removes an entry.
 * Ids come from a shared counter starting at 1. Bundles are copied when stored and when
 * fetchBundles or submit return them, so later changes a caller makes to its own bundles never
 * reach the kept ones.
 */
package app.session.sdk.common.engine.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.session.bridge.SessionHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the session SDK behind app.session.bridge.SessionHandle, which cannot be had here.
 * It has only the members SessionHandle calls and keeps everything in memory: one session per
 * app, category and label, holding a state bundle and, by key and tag, bundles and values.
 */
public final class SessionCore {

    private static final Map<String, SessionCore> SESSIONS = new HashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    private final long sessionId;
    private final String name;
    private final String tag;
    private final String label;
    private final String path;
    private final String token;
    private final SessionHandle handle;

    /** The session's own state: set by submit, read by save. */
    private final Bundle state;
    /** Bundles by key, then by tag, in the order put. */
    private final Map<String, Map<String, List<Bundle>>> bundles = new LinkedHashMap<>();
    /** Values by key, then by tag. */
    private final Map<String, Map<String, Object>> values = new LinkedHashMap<>();

    private SessionCore(String app, String category, String label, Bundle flags) {
        this.sessionId = NEXT_ID.getAndIncrement();
        this.name = app;
        this.tag = category;
        this.label = label;
        this.path = app + "/" + category + "/" + label;
        this.token = UUID.randomUUID().toString();
        this.state = flags != null ? new Bundle(flags) : new Bundle();
        this.handle = new SessionHandle(this);
    }

    /** The session of this app, category and label: made on first use, the same one after. */
    public static synchronized SessionCore obtain(Context context, String app, String category, String label, Bundle flags) {
        String key = app + "/" + category + "/" + label;
        SessionCore core = SESSIONS.get(key);
        if (core == null) {
            // Flags are read only here: a later obtain for the same key ignores its flags and
            // returns the session as it stands.
            core = new SessionCore(app, category, label, flags);
            SESSIONS.put(key, core);
        }
        return core;
    }

    public SessionHandle getHandle() {
        return handle;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getLabel() {
        return label;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token;
    }

    /** Copies of the bundles put under key with this tag; a null tag gives those of every tag. */
    public synchronized List<Bundle> fetchBundles(String key, String tag) {
        List<Bundle> answer = new ArrayList<>();
        Map<String, List<Bundle>> byTag = bundles.get(key);
        if (byTag != null) {
            for (Map.Entry<String, List<Bundle>> entry : byTag.entrySet()) {
                if (tag == null || tag.equals(entry.getKey())) {
                    for (Bundle bundle : entry.getValue()) answer.add(new Bundle(bundle));
                }
            }
        }
        return answer;
    }

    /**
     * The values under key by tag; a null tag gives every tag. With decode, a value kept as a
     * bundle comes back as a map of its entries.
     */
    public synchronized Map<String, Object> fetchValues(String key, String tag, boolean decode) {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> byTag = values.get(key);
        if (byTag != null) {
            for (Map.Entry<String, Object> entry : byTag.entrySet()) {
                if (tag == null || tag.equals(entry.getKey())) {
                    Object value = entry.getValue();
                    if (decode && value instanceof Bundle) {
                        Bundle bundle = (Bundle) value;
                        Map<String, Object> decoded = new LinkedHashMap<>();
                        for (String item : bundle.keySet()) decoded.put(item, bundle.get(item));
                        value = decoded;
                    }
                    answer.put(entry.getKey(), value);
                }
            }
        }
        return answer;
    }

    /** Starts the activity for action on target, naming this session in the intent. */
    public void launch(Activity activity, String action, String target) {
        Intent intent = new Intent(action);
        if (target != null) intent.setData(Uri.parse(target));
        intent.putExtra("session", path);
        activity.startActivity(intent);
    }

    /**
     * Takes bundle into the session's state: merge adds its entries to the state, otherwise it
     * replaces the state. Answers a copy of the state that results.
     */
    public synchronized Bundle submit(Bundle bundle, boolean merge) {
        // With merge false and a null bundle the state ends empty, so submit(null, false) answers
        // an empty bundle.
        if (!merge) state.clear();
        if (bundle != null) state.putAll(bundle);
        return new Bundle(state);
    }

    /** Writes the session's state into bundle. */
    public synchronized void save(Bundle bundle) {
        bundle.putAll(state);
    }

    /** Drops one entry of the session's state. */
    public synchronized void remove(String key) {
        state.remove(key);
    }

    /** Adds a copy of bundle under key and tag. */
    public synchronized void put(String key, String tag, Bundle bundle) {
        Map<String, List<Bundle>> byTag = bundles.get(key);
        if (byTag == null) {
            byTag = new LinkedHashMap<>();
            bundles.put(key, byTag);
        }
        List<Bundle> list = byTag.get(tag);
        if (list == null) {
            list = new ArrayList<>();
            byTag.put(tag, list);
        }
        list.add(new Bundle(bundle));
    }

    /** Puts content in place of every bundle under key and tag. */
    public synchronized void replace(String key, String tag, Bundle content) {
        Map<String, List<Bundle>> byTag = bundles.get(key);
        if (byTag != null) byTag.remove(tag);
        put(key, tag, content);
    }

    /** How many bundles are kept under key, over all tags. */
    public synchronized int count(String key) {
        int answer = 0;
        Map<String, List<Bundle>> byTag = bundles.get(key);
        if (byTag != null) {
            for (List<Bundle> list : byTag.values()) answer += list.size();
        }
        return answer;
    }

    /** Keeps value under key and tag; an existing value is kept unless overwrite. */
    public synchronized void putValue(String key, String tag, Object value, boolean overwrite) {
        Map<String, Object> byTag = values.get(key);
        if (byTag == null) {
            byTag = new LinkedHashMap<>();
            values.put(key, byTag);
        }
        if (overwrite || !byTag.containsKey(tag)) {
            byTag.put(tag, value instanceof Bundle ? new Bundle((Bundle) value) : value);
        }
    }

    /** Drops every bundle and value kept under key. */
    public synchronized void removeKey(String key) {
        bundles.remove(key);
        values.remove(key);
    }
}
