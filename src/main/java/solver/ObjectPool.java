package solver;

import androidx.core.util.Pools;

public class ObjectPool extends Pools.SimplePool<Object> {
    // What the pool holds, as the caller numbers it.
    public final int kind;

    public ObjectPool(int size, int kind) {
        super(size);
        this.kind = kind;
    }
}
