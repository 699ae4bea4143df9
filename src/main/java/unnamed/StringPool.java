/*
 * One static helper whose key and iteration arguments play no part in its result.
 */
package unnamed;

// Hidden-string helper: hands the text back unchanged.
public class StringPool {
	public static String endsWith(String name, int key, int iteration) {
		return name;
	}
}
