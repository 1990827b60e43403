// Stand-in for Forge's LazyOptional: only what Astral Skill Tree calls.
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;

/** A value resolved on first use, present until invalidated. */
public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private final NonNullSupplier<T> supplier;
    private T resolved;
    private boolean valid = true;
    private final List<Consumer<LazyOptional<T>>> listeners = new ArrayList<>();

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    /**
     * This stub resolves and caches the value without any lock, whereas Forge resolves it under a
     * lock so that concurrent callers share one resolved value.
     */
    private T value() {
        if (!valid || supplier == null) return null;
        if (resolved == null) resolved = Objects.requireNonNull(supplier.get(), "Supplier should not return null value");
        return resolved;
    }

    public boolean isPresent() { return supplier != null && valid; }
    public void ifPresent(NonNullConsumer<? super T> consumer) { T v = value(); if (v != null) consumer.accept(v); }
    public T orElse(T other) { T v = value(); return v != null ? v : other; }
    public <X extends Throwable> T orElseThrow(NonNullSupplier<? extends X> exception) throws X { T v = value(); if (v == null) throw exception.get(); return v; }
    public T orElseThrow() { T v = value(); if (v == null) throw new java.util.NoSuchElementException("No value present"); return v; }
    public Optional<T> resolve() { return Optional.ofNullable(value()); }
    public <U> Optional<U> map(NonNullFunction<? super T, ? extends U> mapper) { T v = value(); return v == null ? Optional.empty() : Optional.ofNullable(mapper.apply(v)); }

    public void addListener(Consumer<LazyOptional<T>> listener) {
        if (isPresent()) listeners.add(listener); else listener.accept(this);
    }

    /** Makes it empty for good and tells its listeners. */
    public void invalidate() {
        if (!valid || supplier == null) return;
        valid = false;
        listeners.forEach(l -> l.accept(this));
    }
}
