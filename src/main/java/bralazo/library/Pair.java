/*
 * Holds two objects, set once at construction and returned unchanged by the getters.
 */
package bralazo.library;

/**
 * Two objects kept together.
 */
public class Pair {
	private Object o1;
	private Object o2;

	public Pair(Object o1, Object o2) {
		this.o1 = o1;
		this.o2 = o2;
	}

	public Object getO1() {
		return o1;
	}

	public Object getO2() {
		return o2;
	}
}
