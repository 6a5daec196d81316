package pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import objectpool.BoundedPool;
import objectpool.Pool;

/**
 * Wraps a BoundedPool so that acquire creates a new object through the factory when the pool is
 * empty.
 */
public final class FactoryPools
{
    private static final String TAG = "FactoryPools";

    /**
     * A single shared no-op resetter. emptyResetter() casts it to any element type, and reset
     * never uses its argument.
     */
    private static final Resetter<Object> emptyResetter = new Resetter<Object>()
    {
        @Override
        public void reset(final Object object) {}
    };

    /**
     * Pools built here keep object state between uses. Only the recycled flag changes.
     */
    private static <T extends Poolable> Pool<T> wrapWithFactory(final Pool<T> pool,
                                                                final Factory<T> factory)
    {
        final Resetter<T> resetter = FactoryPools.emptyResetter();

        return FactoryPools.wrapWithResetter(pool, factory, resetter);
    }

    private static <T> Pool<T> wrapWithResetter(Pool<T> pool,
                                                Factory<T> factory,
                                                Resetter<T> resetter)
    {
        return new ResettingPool<>(pool, factory, resetter);
    }

    private static final class ResettingPool<T> implements Pool<T>
    {
        private final Pool<T> pool;
        private final Factory<T> factory;
        private final Resetter<T> resetter;

        ResettingPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter)
        {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire()
        {
            // An empty underlying pool yields null, and the factory fills the gap.
            T result = this.pool.acquire();
            if (result == null)
            {
                result = this.factory.create();

                if (Log.isLoggable(TAG, Log.VERBOSE))
                    Log.v(TAG, "Created new " + result.getClass());
            }

            // This runs for both fresh and reused objects, so a newly created instance also starts
            // as not recycled.
            if (result instanceof Poolable)
                ((Poolable) result).getPoolState().setRecycled(false);

            return result;
        }

        @Override
        public boolean release(T instance)
        {
            // Marking and resetting happen before the underlying pool decides whether to keep the
            // instance. They apply whatever its release returns.
            if (instance instanceof Poolable)
                ((Poolable) instance).getPoolState().setRecycled(true);

            this.resetter.reset(instance);

            return this.pool.release(instance);
        }
    }

    public interface Factory<T>
    {
        public T create();
    }

    public interface Resetter<T>
    {
        public void reset(T object);
    }

    @SuppressWarnings("unchecked")
    private static <T> Resetter<T> emptyResetter()
    {
        return (Resetter<T>) FactoryPools.emptyResetter;
    }


    public static <T extends Poolable> Pool<T> createPool(final int capacity,
                                                          final Factory<T> factory)
    {
        final Pool<T> pool = new BoundedPool<>(capacity);

        return FactoryPools.wrapWithFactory(pool, factory);
    }

    /**
     * Returns a pool that can hold 20 {@link List}s.
     *
     * @param <T> The type of {@link List}s to pool
     */
    public static <T> Pool<List<T>> createDefaultListPool()
    {
        return FactoryPools.createListPool(20);
    }

    /**
     * Returns a pool of {@link List}s with the given max size, the lists have resetter that clears
     * the lists when they are released to the pool.
     *
     * @param maxSize The maximum number of lists the pool can hold
     * @param <T> The type of {@link List}s to pool
     */
    public static <T> Pool<List<T>> createListPool(final int maxSize)
    {
        final Pool<List<T>> pool = new BoundedPool<>(maxSize);

        return FactoryPools.wrapWithResetter(pool, new Factory<List<T>>()
        {
            @Override
            public List<T> create()
            {
                return new ArrayList<>();
            }
        }, new Resetter<List<T>>()
        {
            @Override
            public void reset(final List<T> list)
            {
                // Cleared on release so a reacquired list always starts empty.
                list.clear();
            }
        });
    }

    /**
     * A {@link Poolable} marks an object whether it is in the pool. Objects of this type
     * should implement {@link Poolable#getPoolState()} to hold its pool state (whether it is
     * currently in the pool).
     */
    public interface Poolable
    {
        PoolState getPoolState();
    }
}
