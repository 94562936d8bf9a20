// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): reads an entity's id.
package io.objectbox.internal;

public interface IdGetter<T> {
    long getId(T object);
}
