package android.support.v4.view.a0;

/**
 * Holds one object exactly as given, null included, with no checks.
 */
public class b {
    private final Object a;

    public b(Object object) {
        this.a = object;
    }

    public Object a() {
        return this.a;
    }
}
