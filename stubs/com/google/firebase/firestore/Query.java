// Stand-in for the Firebase SDK (not served): a query of one collection of the in-memory store.
// Filters (equality, in, array-contains), ordering (a document without the ordered field is left out,
// as the server does; ties and unordered results go by document id) and a limit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Checks are lighter than Firestore's: an empty whereIn list matches nothing and limit(0) gives no
 * documents, where Firestore throws for both. Lists and maps compare as equal to each other here,
 * while Firestore puts arrays before maps and orders each by its content.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Predicate<Map<String, Object>>> filters;
    private final Comparator<DocumentSnapshot> order;
    private final long limit;

    Query(FirebaseFirestore db, String path) {
        this(db, path, new ArrayList<>(), (a, b) -> 0, Long.MAX_VALUE);
    }

    private Query(FirebaseFirestore db, String path, List<Predicate<Map<String, Object>>> filters, Comparator<DocumentSnapshot> order, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.order = order;
        this.limit = limit;
    }

    private Query where(Predicate<Map<String, Object>> filter) {
        List<Predicate<Map<String, Object>>> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(db, path, more, order, limit);
    }

    public Query whereEqualTo(String field, Object value) {
        return where(doc -> doc.containsKey(field) && same(doc.get(field), value));
    }

    public Query whereIn(String field, List<? extends Object> values) {
        return where(doc -> doc.containsKey(field) && values.stream().anyMatch(value -> same(doc.get(field), value)));
    }

    public Query whereArrayContains(String field, Object value) {
        return where(doc -> doc.get(field) instanceof List && ((List<?>) doc.get(field)).stream().anyMatch(item -> same(item, value)));
    }

    public Query orderBy(String field, Direction direction) {
        int sign = direction == Direction.DESCENDING ? -1 : 1;
        Query q = where(doc -> doc.containsKey(field));
        return new Query(db, path, q.filters, order.thenComparing((a, b) -> sign * compare(a.get(field), b.get(field))), limit);
    }

    public Query limit(long limit) {
        return new Query(db, path, filters, order, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(this, listener);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(path).entrySet()) {
                if (filters.stream().allMatch(filter -> filter.test(doc.getValue()))) {
                    found.add(new QueryDocumentSnapshot(new DocumentReference(db, path, doc.getKey()), new HashMap<>(doc.getValue())));
                }
            }
        }
        found.sort(order);
        return new QuerySnapshot(new ArrayList<>(found.subList(0, (int) Math.min(limit, found.size()))));
    }

    private static boolean same(Object a, Object b) {
        return a instanceof Number && b instanceof Number ? compare(a, b) == 0 : a == null ? b == null : a.equals(b);
    }

    // Values of different kinds order as the server orders them: null, booleans, numbers, strings.
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        int kind = kind(a);
        if (kind != kind(b)) return Integer.compare(kind, kind(b));
        if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
        if (kind == 2) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return kind == 1 || kind == 3 ? ((Comparable) a).compareTo(b) : 0;
    }

    private static int kind(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }
}
