package tasks;

import androidx.emoji2.text.s_2;

public interface CompletionCallback {
    void dispatchResult(s_2 result);
}
