package collection;

import androidx.collection.LongSparseArray;

public class LongSparseMap extends LongSparseArray<Object> {
}
