package androidx.lifecycle;

public class x_2<T> extends MutableLiveData<T> {
    public final void e(T value) {
        setValue(value);
    }
}
