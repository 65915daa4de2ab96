/*
 * Holds a package, class and method name, set once, and joins them with dots. With package app,
 * class Calc and method add, toString gives app.Calc.add.
 */
package bralazo.profiler.gui;

/**
 * A package, class and method name pattern, written as package.class.method.
 */
public class Method {
	private String packageName;
	private String className;
	private String methodName;

	public Method(String packageName, String className, String methodName) {
		this.packageName = packageName;
		this.className = className;
		this.methodName = methodName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String toString() {
		return packageName + "." + className + "." + methodName;
	}
}
