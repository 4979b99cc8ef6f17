package androidx.emoji2.text;

import app.listloader.ListManager;

import flatbuffer.FlatTable;

/**
 * Entry i of the metadata list in repo.primary: its item table (field 16 holds the codepoints).
 */
public final class EmojiEntry {
    public final ListManager repo;
    public final int index;

    public EmojiEntry(ListManager repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    // Position of a vector field's length word, 0 when the field is absent.
    private static int vector(FlatTable table, int field) {
        int offset = table.fieldOffset(field);
        if (offset == 0) {
            return 0;
        }
        int at = offset + table.position;
        // The length word sits at the field's position plus the offset stored there.
        return at + table.buffer.getInt(at);
    }

    public final FlatTable itemTable() {
        FlatTable list = (FlatTable) repo.primary;
        // Skips the 4-byte length; entry i's offset word is 4 * i further, e.g. index 2 is 12
        // bytes past it.
        int at = vector(list, 6) + 4 + index * 4;
        // Each element holds an offset relative to its own position.
        return new FlatTable(at + list.buffer.getInt(at), list.buffer);
    }

    // Codepoint count.
    public final int codepointCount() {
        FlatTable item = itemTable();
        int at = vector(item, 16);
        return at == 0 ? 0 : item.buffer.getInt(at);
    }

    // Codepoint i.
    public final int codepoint(int i) {
        FlatTable item = itemTable();
        // i must be below codepointCount(); the field is assumed present.
        return item.buffer.getInt(vector(item, 16) + 4 + i * 4);
    }
}
