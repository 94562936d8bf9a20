// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): the objects of one entity.
// The rows (property id -> value, by object id) and the last id given out are kept in memory and written whole to
// the entity's file after each change; an object is read back by making the entity with its no-argument
// constructor and setting its fields, named by the entity's properties, from the row.
package io.objectbox;

import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Box<T> {
    private final BoxStore store;
    private final EntityInfo<T> info;
    private final File file;
    private TreeMap<Long, HashMap<Integer, Object>> rows = new TreeMap<>();
    private long lastId;

    @SuppressWarnings("unchecked")
    Box(BoxStore store, EntityInfo<T> info, File file) {
        this.store = store;
        this.info = info;
        this.file = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                lastId = in.readLong();
                rows = (TreeMap<Long, HashMap<Integer, Object>>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException("Cannot read " + file, e);
            }
        }
    }

    public synchronized long put(T entity) {
        long id = putOne(entity);
        save();
        return id;
    }

    public synchronized void put(Collection<T> entities) {
        for (T entity : entities) {
            putOne(entity);
        }
        save();
    }

    public synchronized T get(long id) {
        HashMap<Integer, Object> row = rows.get(id);
        return row == null ? null : read(id, row);
    }

    public synchronized List<T> getAll() {
        List<T> all = new ArrayList<>();
        for (Map.Entry<Long, HashMap<Integer, Object>> e : rows.entrySet()) {
            all.add(read(e.getKey(), e.getValue()));
        }
        return all;
    }

    public synchronized void removeAll() {
        rows.clear();
        save();
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this, this::remove);
    }

    private synchronized void remove(List<T> entities) {
        for (T entity : entities) {
            rows.remove(info.getIdGetter().getId(entity));
        }
        save();
    }

    private long putOne(T entity) {
        Cursor<T> cursor = info.getCursorFactory().createCursor(new Transaction(), Cursor.HANDLES.incrementAndGet(), store);
        cursor.box = this;
        try {
            return cursor.put(entity);
        } finally {
            Cursor.OPEN.remove(cursor.cursor);
        }
    }

    /** Called by the cursor with a finished row: id 0 gets the next new id. */
    long write(long id, Map<Integer, Object> row) {
        if (id == 0) {
            id = lastId + 1;
        }
        lastId = Math.max(lastId, id);
        rows.put(id, new HashMap<>(row));
        return id;
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(lastId);
            out.writeObject(rows);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + file, e);
        }
    }

    private T read(long id, Map<Integer, Object> row) {
        try {
            T entity = info.getEntityClass().getDeclaredConstructor().newInstance();
            for (Property<T> p : info.getAllProperties()) {
                Object value = p.isId ? (Object) id : row.get(p.id);
                if (value == null && p.type.isPrimitive()) {
                    continue;
                }
                if (p.type == boolean.class) {
                    value = ((Number) value).longValue() != 0;
                } else if (p.type == int.class) {
                    value = ((Number) value).intValue();
                }
                Field field = info.getEntityClass().getDeclaredField(p.name);
                field.setAccessible(true);
                field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot read " + info.getEntityName() + " " + id, e);
        }
    }
}
