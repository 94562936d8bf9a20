// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): the conditions (all must
// hold) and the order of a query on one box, read from the objects' fields named by the properties.
package io.objectbox.query;

import io.objectbox.Box;
import io.objectbox.Property;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class QueryBuilder<T> {
    /** The one string order the app asks for. */
    public enum StringOrder { CASE_INSENSITIVE }

    private final Box<T> box;
    private final Consumer<List<T>> remover;
    private final List<Predicate<T>> conditions = new ArrayList<>();
    private Comparator<T> order;

    public QueryBuilder(Box<T> box, Consumer<List<T>> remover) {
        this.box = box;
        this.remover = remover;
    }

    public QueryBuilder<T> equal(Property<T> property, String value, StringOrder order) {
        conditions.add(e -> value.equalsIgnoreCase((String) valueOf(e, property)));
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, boolean value) {
        conditions.add(e -> Objects.equals(valueOf(e, property), value));
        return this;
    }

    public QueryBuilder<T> equal(Property<T> property, long value) {
        conditions.add(e -> ((Number) valueOf(e, property)).longValue() == value);
        return this;
    }

    public QueryBuilder<T> less(Property<T> property, long value) {
        conditions.add(e -> ((Number) valueOf(e, property)).longValue() < value);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public QueryBuilder<T> orderDesc(Property<T> property) {
        Comparator<T> desc = (a, b) -> ((Comparable) valueOf(b, property)).compareTo(valueOf(a, property));
        order = order == null ? desc : order.thenComparing(desc);
        return this;
    }

    public Query<T> build() {
        return new Query<>(box, remover, new ArrayList<>(conditions), order);
    }

    private static Object valueOf(Object entity, Property<?> property) {
        try {
            Field field = entity.getClass().getDeclaredField(property.name);
            field.setAccessible(true);
            return field.get(entity);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
