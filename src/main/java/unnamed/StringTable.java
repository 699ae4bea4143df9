/*
 * One static helper whose int argument plays no part in its result.
 */
package unnamed;

// Hidden-string helper: hands the text back unchanged.
public class StringTable {
	public static String insert(String name, int key) {
		return name;
	}
}
