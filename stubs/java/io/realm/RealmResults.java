/*
 * Stand-in for io.realm.RealmResults (Realm's Android library carries device-only native code that does not
 * load on the JVM): the list of managed objects a query found in the in-memory store of io.realm.Realm.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final List<E> items;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();
    private boolean loaded;
    /** The looper of an async query: its results stay live, reloaded there after each commit while listened to. */
    android.os.Handler handler;

    RealmResults(RealmQuery<E> query, List<E> items, boolean loaded) {
        this.query = query;
        this.items = items;
        this.loaded = loaded;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public E first() {
        return items.get(0);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public RealmResults<E> sort(final String fieldName, final Sort sortOrder) {
        List<E> sorted = new ArrayList<>(items);
        // With no items the field name is never looked up, so an unknown name passes silently;
        // Realm rejects it against the schema. The sorted result has no handler, so it never
        // reloads.
        final java.lang.reflect.Field field = sorted.isEmpty() ? null : Realm.field(sorted.get(0).getClass(), fieldName);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E a, E b) {
                Comparable x = (Comparable) Realm.get(field, a);
                Comparable y = (Comparable) Realm.get(field, b);
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortOrder == Sort.ASCENDING ? c : -c;
            }
        });
        return new RealmResults<>(query, sorted, true);
    }

    public boolean deleteAllFromRealm() {
        for (E item : items) {
            item.deleteFromRealm();
        }
        boolean deleted = !items.isEmpty();
        items.clear();
        return deleted;
    }

    /**
     * In Realm, findAll results are live as well, but here only results from findAllAsync, which
     * have a handler, join LIVE and hear commits; a listener on any other result is never called.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
        if (handler != null) {
            synchronized (Realm.LOCK) {
                Realm.LIVE.add(this);
            }
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        synchronized (Realm.LOCK) {
            Realm.LIVE.remove(this);
        }
    }

    void reload() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                load(query.run());
            }
        });
    }

    void load(List<E> found) {
        items.clear();
        items.addAll(found);
        loaded = true;
        for (RealmChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            listener.onChange(this);
        }
    }
}
