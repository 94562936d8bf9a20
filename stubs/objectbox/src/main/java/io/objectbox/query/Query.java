// Stand-in for ObjectBox's native store on machines it has no native library for (Arm): a query that reads the
// box's current objects each time it runs (in id order unless ordered), keeping those that meet its conditions.
package io.objectbox.query;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class Query<T> {
    private final Box<T> box;
    private final Consumer<List<T>> remover;
    private final List<Predicate<T>> conditions;
    private final Comparator<T> order;

    Query(Box<T> box, Consumer<List<T>> remover, List<Predicate<T>> conditions, Comparator<T> order) {
        this.box = box;
        this.remover = remover;
        this.conditions = conditions;
        this.order = order;
    }

    public List<T> find() {
        List<T> found = new ArrayList<>();
        for (T entity : box.getAll()) {
            if (conditions.stream().allMatch(c -> c.test(entity))) {
                found.add(entity);
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    /** A limit of 0 means no limit. */
    public List<T> find(long offset, long limit) {
        List<T> found = find();
        int from = (int) Math.min(offset, found.size());
        int to = limit == 0 ? found.size() : (int) Math.min(from + limit, found.size());
        return new ArrayList<>(found.subList(from, to));
    }

    public T findFirst() {
        List<T> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return find().size();
    }

    public long remove() {
        List<T> found = find();
        remover.accept(found);
        return found.size();
    }

    public void close() {
    }
}
