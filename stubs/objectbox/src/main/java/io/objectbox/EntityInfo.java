// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): the description of an
// entity that the generated <Entity>_ classes implement.
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public interface EntityInfo<T> {
    Class<T> getEntityClass();

    String getEntityName();

    String getDbName();

    Property<T>[] getAllProperties();

    Property<T> getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();

    int getEntityId();
}
