package androidx.activity;

public final class e_2 {
    public static String l(String first, String second) {
        return first + second;
    }
}
