/*
 * Stand-in for io.realm.Realm (Realm's Android library carries device-only native code that does not load
 * on the JVM). An in-memory object store with the members the app calls: one table of managed objects per
 * model class and configuration name, kept for the life of the process; Realm.init starts it empty.
 * Managed objects are the stored instances themselves; copyToRealm* store a copy (by @PrimaryKey where the
 * class has one) and copyFromRealm hands back a detached copy. Transactions are not isolated.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Object LOCK = new Object();
    /** Async results that are listened to: reloaded on their looper after each commit, as Realm notifies them. */
    static final java.util.Set<RealmResults<?>> LIVE = new java.util.LinkedHashSet<>();
    private static final Map<String, Map<Class<?>, List<RealmObject>>> STORES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Map<Class<?>, List<RealmObject>> tables;

    private Realm(RealmConfiguration configuration) {
        synchronized (LOCK) {
            Map<Class<?>, List<RealmObject>> t = STORES.get(configuration.name);
            if (t == null) {
                t = new HashMap<>();
                STORES.put(configuration.name, t);
            }
            tables = t;
        }
    }

    /**
     * Unlike Realm, whose init leaves stored data in place, this empties every named store and the
     * live async results, so objects written before a second init are gone.
     */
    public static void init(Context context) {
        synchronized (LOCK) {
            STORES.clear();
            LIVE.clear();
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Realm hands back one cached, reference-counted instance per thread, but each call here
        // makes a new Realm; instances with the same configuration name still share one table map.
        return new Realm(defaultConfiguration);
    }

    /**
     * Real Realm takes the write lock here, and writes made outside a transaction throw; this does
     * nothing, so every write lands in the store at once.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        synchronized (LOCK) {
            for (RealmResults<?> results : LIVE) {
                results.reload();
            }
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    /**
     * Real close lowers the instance's reference count and frees it at zero; here nothing is
     * released.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        // Real Realm throws when the class has a @PrimaryKey and asks for createObject(Class,
        // Object); this stub adds the new object without any key check.
        E object = newInstance(clazz);
        synchronized (LOCK) {
            table(clazz).add(object);
        }
        return object;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (LOCK) {
            if (find(object) != null) {
                throw new IllegalStateException("Primary key value already exists: " + primaryKeyValue(object));
            }
            E copy = copy(object, newInstance(object.getClass()));
            table(object.getClass()).add(copy);
            return copy;
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            List<RealmObject> table = table(object.getClass());
            for (RealmObject o : table) {
                if (o == object) {
                    return object;
                }
            }
            E existing = (E) find(object);
            if (existing != null) {
                return copy(object, existing);
            }
            E copy = copy(object, newInstance(object.getClass()));
            table.add(copy);
            return copy;
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Real copyFromRealm throws IllegalArgumentException for an object that is not managed;
        // here any object, stored or not, is copied.
        return copy(object, (E) newInstance(object.getClass()));
    }

    public <E extends RealmObject> java.util.List<E> copyFromRealm(Iterable<E> objects) {
        java.util.List<E> copies = new java.util.ArrayList<>();
        for (E object : objects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (LOCK) {
            table(clazz).clear();
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            tables.clear();
        }
    }

    List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    static void remove(RealmObject object) {
        synchronized (LOCK) {
            for (Map<Class<?>, List<RealmObject>> store : STORES.values()) {
                List<RealmObject> table = store.get(object.getClass());
                if (table == null) {
                    continue;
                }
                for (Iterator<RealmObject> it = table.iterator(); it.hasNext(); ) {
                    if (it.next() == object) {
                        it.remove();
                        return;
                    }
                }
            }
        }
    }

    private RealmObject find(RealmObject object) {
        Field key = primaryKey(object.getClass());
        if (key == null) {
            return null;
        }
        Object value = primaryKeyValue(object);
        for (RealmObject o : table(object.getClass())) {
            if (Objects.equals(value, get(key, o))) {
                return o;
            }
        }
        return null;
    }

    private static Object primaryKeyValue(RealmObject object) {
        Field key = primaryKey(object.getClass());
        return key == null ? null : get(key, object);
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** The persisted fields of a model class: its own and its superclasses' below RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isAnnotationPresent(Ignore.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Field values are assigned as they are, so linked objects and lists end up shared with the
     * source; Realm's copyToRealm and copyFromRealm copy linked objects too.
     */
    private static <E> E copy(E from, E to) {
        try {
            for (Field f : fields(from.getClass())) {
                f.set(to, f.get(from));
            }
            return to;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E newInstance(Class<?> clazz) {
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return (E) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
