/*
 * One static helper whose int argument plays no part in its result.
 */
package unnamed;

// Hidden-string helper: hands the text back unchanged.
public class StringStore {
	public static String copyValueOf(int key, String name) {
		return name;
	}
}
