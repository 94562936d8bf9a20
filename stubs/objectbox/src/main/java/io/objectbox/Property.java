// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): one property of an
// entity. The store keeps a row's values by the property id and sets the entity's field of this name from them.
package io.objectbox;

public class Property<T> {
    public final int id;
    public final Class<?> type;
    public final String name;
    public final boolean isId;

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name) {
        this(entity, ordinal, id, type, name, false, name);
    }

    public Property(EntityInfo<T> entity, int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.isId = isId;
    }
}
