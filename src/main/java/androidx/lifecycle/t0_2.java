package androidx.lifecycle;

import androidx.lifecycle.viewmodel.CreationExtras;

public interface t0_2 extends ViewModelProvider.Factory {
    q0_2 n(Class cls, CreationExtras extras);

    @Override
    @SuppressWarnings("unchecked")
    default <T extends ViewModel> T create(Class<T> cls, CreationExtras extras) {
        return (T) n(cls, extras);
    }
}
