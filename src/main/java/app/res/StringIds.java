package app.res;

public final class StringIds {
	public static int stringId1 = 2131623937;
	public static int stringId2 = 2131623938;
}
