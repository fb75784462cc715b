// Stand-in for the Firebase SDK (not served): Firestore as a small in-memory document store, one per
// running app, empty at start. Writes apply at once; results come back through real play-services
// Tasks, whose listeners run on the main thread. Snapshot listeners get the query's result once on
// registration and again after each write to that collection, posted to the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final FirebaseApp app;
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new ArrayList<>();

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseFirestore getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    // Documents of one collection, ordered by id as the server orders them.
    synchronized TreeMap<String, Map<String, Object>> documents(String collectionPath) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collectionPath);
        if (docs == null) {
            docs = new TreeMap<>();
            collections.put(collectionPath, docs);
        }
        return docs;
    }

    // Stores (or with null, deletes) one document, then tells the listeners on its collection.
    synchronized void write(String collectionPath, String id, Map<String, Object> data) {
        if (data == null) {
            documents(collectionPath).remove(id);
        } else {
            documents(collectionPath).put(id, data);
        }
        for (Watch watch : new ArrayList<>(watches)) {
            if (watch.query.path.equals(collectionPath)) watch.fire();
        }
    }

    synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
        Watch watch = new Watch(query, listener);
        watches.add(watch);
        watch.fire();
        return watch;
    }

    // Whole numbers are kept as Long and fractions as Double; maps and lists are copied.
    @SuppressWarnings("unchecked")
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) copy.put(String.valueOf(e.getKey()), normalize(e.getValue()));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<?>) value) copy.add(normalize(item));
            return copy;
        }
        return value;
    }

    private class Watch implements ListenerRegistration {
        final Query query;
        final EventListener<QuerySnapshot> listener;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void fire() {
            QuerySnapshot snapshot = query.run();
            new Handler(Looper.getMainLooper()).post(() -> {
                boolean live;
                synchronized (FirebaseFirestore.this) {
                    live = watches.contains(this);
                }
                if (live) listener.onEvent(snapshot, null);
            });
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                watches.remove(this);
            }
        }
    }
}
