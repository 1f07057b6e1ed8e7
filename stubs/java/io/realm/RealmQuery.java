/*
 * Stand-in for io.realm.RealmQuery (Realm's Android library carries device-only native code that does not
 * load on the JVM): conditions on the model's fields, matched against the in-memory store of io.realm.Realm.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private final List<Boolean> equal = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Object value) {
        return add(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        return add(fieldName, value, false);
    }

    private RealmQuery<E> add(String fieldName, Object value, boolean isEqual) {
        fields.add(Realm.field(clazz, fieldName));
        values.add(value);
        equal.add(isEqual);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, run(), true);
    }

    /** The query runs on the looper, as Realm delivers async results; listeners hear when it is loaded and, while they listen, after each commit. */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>(this, new ArrayList<E>(), false);
        results.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        results.reload();
        return results;
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.LOCK) {
            for (RealmObject o : realm.table(clazz)) {
                if (matches(o)) {
                    found.add((E) o);
                }
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (same(Realm.get(fields.get(i), object), values.get(i)) != equal.get(i)) {
                return false;
            }
        }
        return true;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }
}
