package collection;

import androidx.collection.SimpleArrayMap;

public class CompactMap extends SimpleArrayMap<Object, Object> {
}
