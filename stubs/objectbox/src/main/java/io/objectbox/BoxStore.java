// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): the store in its folder,
// one Box for each registered entity, each keeping its rows in a file named after the entity in that folder.
package io.objectbox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class BoxStore {
    private final File directory;
    private final Map<Class<?>, EntityInfo<?>> entities;
    private final Map<Class<?>, Box<?>> boxes = new HashMap<>();

    BoxStore(File directory, Map<Class<?>, EntityInfo<?>> entities) {
        this.directory = directory;
        this.entities = entities;
        directory.mkdirs();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(Class<T> entityClass) {
        return (Box<T>) boxes.computeIfAbsent(entityClass, c -> {
            EntityInfo<T> info = (EntityInfo<T>) entities.get(c);
            return new Box<>(this, info, new File(directory, info.getDbName()));
        });
    }

    /** Every change is written to its file when it is made, so nothing is held open. */
    public void close() {
    }
}
