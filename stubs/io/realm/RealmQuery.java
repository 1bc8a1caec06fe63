// Stand-in for io.realm.RealmQuery (Realm Java 4.x API shape): Realm 10.x is served but its native
// core cannot load on the JVM here. Filters and sorts the stored objects of one class by their
// field values. Conditions are joined by AND, which binds tighter than or(); not() negates the
// next condition or group. A field name may be a path through links ("a.b.c"); through a list any
// element may match. A field the class does not have is an IllegalArgumentException, as in Realm.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final RealmObjectSchema table;
    // null for a DynamicRealm query, whose results are the rows themselves
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();

    // Conditions as OR of ANDs; negated when the group was opened after not().
    private static class Group {
        final List<List<Predicate<DynamicRealmObject>>> or = new ArrayList<>();
        boolean notNext;
        boolean negated;

        Group() {
            or.add(new ArrayList<>());
        }

        Predicate<DynamicRealmObject> predicate() {
            Predicate<DynamicRealmObject> p = row -> or.stream().anyMatch(and -> and.stream().allMatch(c -> c.test(row)));
            return negated ? p.negate() : p;
        }
    }

    RealmQuery(RealmObjectSchema table, Class<E> clazz) {
        this.table = table;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, v -> {
            for (String value : values) {
                if (same(v, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).compareTo(value) > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return add(fieldName, v -> v != null && ((Date) v).compareTo(value) < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v != null && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).contains(value));
    }

    /**
     * The casing argument is ignored: this stub always matches case-insensitively, unlike Realm,
     * where Case.SENSITIVE matches case exactly.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v != null && ((String) v).toLowerCase().contains(value.toLowerCase()));
    }

    public RealmQuery<E> beginsWith(String fieldName, String value) {
        return add(fieldName, v -> v != null && ((String) v).startsWith(value));
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        group.negated = groups.peek().notNext;
        groups.peek().notNext = false;
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        Predicate<DynamicRealmObject> p = groups.pop().predicate();
        List<List<Predicate<DynamicRealmObject>>> or = groups.peek().or;
        or.get(or.size() - 1).add(p);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().or.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().notNext = true;
        return this;
    }

    public RealmResults<E> findAll() {
        synchronized (Realm.FILES) {
            return results(matches());
        }
    }

    /**
     * The query runs at once on the calling thread and returns finished results, unlike Realm,
     * where an async query runs in the background and its results fill in later.
     */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        check(fieldName);
        synchronized (Realm.FILES) {
            List<DynamicRealmObject> rows = matches();
            Comparator<DynamicRealmObject> order = (x, y) -> compare(x.read(fieldName), y.read(fieldName));
            rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
            return results(rows);
        }
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private List<DynamicRealmObject> matches() {
        Predicate<DynamicRealmObject> p = groups.getLast().predicate();
        List<DynamicRealmObject> rows = new ArrayList<>();
        for (DynamicRealmObject row : table.rows) {
            if (p.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private RealmResults<E> results(List<DynamicRealmObject> rows) {
        List<E> objects = new ArrayList<>();
        for (DynamicRealmObject row : rows) {
            objects.add(clazz == null ? (E) row : row.typed(clazz));
        }
        return new RealmResults<>(table.file, rows, objects);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> condition) {
        check(fieldName);
        Predicate<DynamicRealmObject> p = row -> values(row, fieldName).stream().anyMatch(condition);
        Group group = groups.peek();
        if (group.notNext) {
            p = p.negate();
            group.notNext = false;
        }
        group.or.get(group.or.size() - 1).add(p);
        return this;
    }

    /**
     * Only checks that each field on the path exists, not its type, so a value of the wrong type
     * fails with ClassCastException when the query runs; Realm rejects a type mismatch with
     * IllegalArgumentException when the condition is added.
     */
    private void check(String fieldName) {
        RealmObjectSchema t = table;
        for (String part : fieldName.split("\\.")) {
            if (t == null) {
                return;
            }
            if (!t.fields.containsKey(part)) {
                throw new IllegalArgumentException("Invalid query: field '" + part + "' not found in class '" + t.className + "'.");
            }
            String target = t.links.get(part);
            t = target == null ? null : t.file.get(target);
        }
    }

    // The values at the end of a field path, from the row and the objects its links reach.
    private static List<Object> values(DynamicRealmObject row, String fieldName) {
        List<Object> current = Collections.singletonList(row);
        for (String part : fieldName.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                DynamicRealmObject r = o instanceof RealmObject ? ((RealmObject) o).row : null;
                if (r != null) {
                    Object v = r.read(part);
                    if (v instanceof RealmList) {
                        next.addAll((RealmList<?>) v);
                    } else {
                        next.add(v);
                    }
                }
            }
            current = next;
        }
        return current;
    }

    // Nulls first; values of one field are of one Comparable type.
    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue() && ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }
}
