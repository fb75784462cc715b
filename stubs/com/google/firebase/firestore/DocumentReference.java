// Stand-in for the Firebase SDK (not served): one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * update() here stores the field name as one key, while Firestore reads dots in it as a path into
 * nested maps, so "a.b" sets b inside a.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collectionPath, String id) {
        this.db = db;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            Map<String, Object> data = db.documents(collectionPath).get(id);
            return Tasks.forResult(new DocumentSnapshot(this, data == null ? null : new HashMap<>(data)));
        }
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Map<String, ?> data) {
        db.write(collectionPath, id, (Map<String, Object>) FirebaseFirestore.normalize(data));
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        synchronized (db) {
            Map<String, Object> data = db.documents(collectionPath).get(id);
            if (data == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collectionPath + "/" + id));
            }
            data = new HashMap<>(data);
            data.put(field, FirebaseFirestore.normalize(value));
            db.write(collectionPath, id, data);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.write(collectionPath, id, null);
        return Tasks.forResult(null);
    }
}
