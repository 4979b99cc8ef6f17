package androidx.emoji2.text;

import android.util.SparseArray;

/**
 * Codepoint trie node: an item is stored at the node its last codepoint leads to.
 */
public final class EmojiTrieNode {
    public final SparseArray<EmojiTrieNode> children;
    public EmojiEntry item;

    public EmojiTrieNode(int size) {
        children = new SparseArray<>(size);
    }

    /**
     * Walks codepoints start to end inclusive, creating missing nodes; the item lands at the node
     * of codepoint end.
     */
    public final void put(EmojiEntry data, int start, int end) {
        int codepoint = data.codepoint(start);
        EmojiTrieNode node = children.get(codepoint);
        if (node == null) {
            node = new EmojiTrieNode(1);
            children.put(codepoint, node);
        }
        if (end > start) {
            node.put(data, start + 1, end);
        } else {
            // A later item with the same codepoints replaces this one.
            node.item = data;
        }
    }
}
