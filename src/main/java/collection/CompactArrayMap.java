package collection;

import androidx.collection.ArrayMap;

public class CompactArrayMap extends ArrayMap<Object, Object> {
}
