package base;

public final class ThemeIds {

    public static int DEFAULT_THEME = 2131886140;
}
