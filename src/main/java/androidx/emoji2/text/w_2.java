package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * Codepoint trie node: an item is stored at the node its last codepoint leads to.
 */
public final class w_2 {
    public final SparseArray<w_2> children;
    public q_2 item;

    public w_2(int size) {
        children = new SparseArray<>(size);
    }

    public final void a(q_2 data, int start, int end) {
        int codepoint = data.a(start);
        w_2 node = children.get(codepoint);
        if (node == null) {
            node = new w_2(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.a(data, start + 1, end);
        } else {
            node.item = data;
        }
    }
}
