// Stand-in for the app-components runtime: the default value a components builder starts with.
package components;

public final class ComponentDefaults {
    public static final ComponentDefaults DEFAULT = new ComponentDefaults();
}
