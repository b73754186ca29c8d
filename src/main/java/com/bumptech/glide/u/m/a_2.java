package com.bumptech.glide.u.m;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides factory methods for creating commonly used pools.
 */
public final class a_2 {
    /**
     * One shared no-op resetter serves every element type, since it never touches the object it is
     * given.
     */
    private static final g<Object> a = new g<Object>() {
        @Override
        public void a(Object object) {
            // Do nothing.
        }
    };

    /**
     * Wraps the given pool so that objects implementing {@link f_2} get their state verifier
     * updated whenever they are acquired from or released to the pool.
     *
     * @param pool    The pool to wrap.
     * @param factory The factory to use to create new instances if the pool is empty.
     * @param <T>     The type of {@link f_2} object that will be used with the returned pool.
     */
    private static <T extends f_2> a.d.j.c_2<T> a(a.d.j.c_2<T> pool,
                                                 d_2<T> factory) {
        // Objects from this pool are not cleared on release; only their state verifier is updated,
        // inside e_2.
        return b(pool, factory, a_2.<T>c());
    }

    private static <T> a.d.j.c_2<T> b(a.d.j.c_2<T> pool, d_2<T> factory,
                                     g<T> resetter) {
        return new e_2<>(pool, factory, resetter);
    }

    /**
     * The unchecked cast cannot fail at use, because the no-op resetter ignores its argument.
     */
    @SuppressWarnings("unchecked")
    private static <T> g<T> c() {
        return (g<T>) a;
    }

    /**
     * Returns a pool of the given size that updates the state verifier of the pooled objects.
     *
     * @param factory The factory to use to create new instances if no recycled instances are available.
     * @param <T>     The type of object that will be stored in the pool.
     */
    public static <T extends f_2> a.d.j.c_2<T> d(int size, d_2<T> factory) {
        return a(new a.d.j.e_2<T>(size), factory);
    }

    public static <T> a.d.j.c_2<List<T>> e() {
        // The default list pool keeps a size of 20.
        return f(20);
    }

    public static <T> a.d.j.c_2<List<T>> f(int size) {
        return b(
                new a.d.j.e_2<List<T>>(size),
                new d_2<List<T>>() {
                    @Override
                    public List<T> a() {
                        return new ArrayList<>();
                    }
                },
                new g<List<T>>() {
                    @Override
                    public void a(List<T> object) {
                        // Lists are emptied on release, so a reused list never carries elements
                        // from its last user.
                        object.clear();
                    }
                });
    }


    /**
     * Wraps a pool: missing instances are created by the factory, and released instances
     * are reset before they go back into the wrapped pool.
     */
    private static final class e_2<T>
            implements a.d.j.c_2<T> {
        private final d_2<T> a;
        private final g<T> b;
        private final a.d.j.c_2<T> c;

        e_2(a.d.j.c_2<T> pool, d_2<T> factory,
            g<T> resetter) {
            this.c = pool;
            this.a = factory;
            this.b = resetter;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T b() {
            // A recycled instance is preferred; the factory runs only when the wrapped pool
            // returns null.
            T result = c.b();
            if (result == null) {
                result = a.a();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    // The factory must return non-null, because this log line calls getClass() on
                    // the result.
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // Acquire passes false and release passes true to the same verifier call, so the two
            // must stay paired.
            if (result instanceof f_2) {
                ((f_2) result).e().b(false);
            }
            return result;
        }

        @Override
        public boolean a(T instance) {
            // The order on release is: update the verifier, reset, then hand back to the wrapped
            // pool, whose result is returned as is.
            if (instance instanceof f_2) {
                ((f_2) instance).e().b(true);
            }
            b.a(instance);
            return c.a(instance);
        }
    }

    /**
     * Interface for pooled objects that carry a state verifier.
     */
    public interface f_2 {
        c_2 e();
    }

    /**
     * Interface for creating new instances of a given class in a pool.
     */
    public interface d_2<T> {
        T a();
    }

    /**
     * Interface for resetting instances of a given class before adding them back to a pool.
     *
     * @param <T> The type of {@link Object} being pooled.
     */
    public interface g<T> {
        void a(T object);
    }
}
