package tasks;

import androidx.emoji2.text.s_2;

public interface CompleteListener {
    void onComplete(s_2 task);
}
