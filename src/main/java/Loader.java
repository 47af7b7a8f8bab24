/**
 * A download in progress that a page load waits for before it parses (none is started yet).
 */
public final class Loader
{
	public static Thread pending;
}
