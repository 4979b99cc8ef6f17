package androidx.lifecycle;

public abstract class q0_2 extends ViewModel {
}
