/*
 * Holds one object filter for a diagram: a package, a class, ids parsed from text and a wildcard
 * flag. The constructor tokenizes the id text like MethodFilter does, then builds either an
 * ObjectDeleteFilter or an ObjectUnifyFilter according to the type code. getFilter returns that
 * object, and getIds exposes the ids read-only.
 */
package bralazo.sequencefilter.gui;

import bralazo.sequencefilter.ISequenceFilter;
import bralazo.sequencefilter.ObjectDeleteFilter;
import bralazo.sequencefilter.ObjectUnifyFilter;

import java.util.Collections;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class ObjectFilter extends SequenceFilter {
	public static final int OBJECT_DELETE_FILTER = 0;
	public static final int OBJECT_UNIFY_FILTER = 1;
	public static final String DELETE_TYPE_NAME = "Delete";
	public static final String UNIFY_TYPE_NAME = "Unify";
	private int type;
	private String packageName;
	private String className;
	private Set ids = new TreeSet();
	/**
	 * Package-private; set when the id text contains a standalone "*" token.
	 */
	boolean containsAsterisk = false;
	private ISequenceFilter filter;
	public ObjectFilter(String diagramName, int type, String packageName, String className, String idString) {
		super(diagramName);
		this.type = type;
		this.packageName = packageName;
		this.className = className;
		// Example: "4 5,x *" yields ids {4,5} and containsAsterisk true. "x" fails to parse and is
		// skipped by the catch.
		StringTokenizer st = new StringTokenizer(idString," ,;.()[]{}\t");
		while (st.hasMoreTokens()) {
			try {
				String token = st.nextToken();
				if (token.equals("*")) {
					containsAsterisk = true;
					continue;
				}

				ids.add(Integer.valueOf(token));

			} catch (NumberFormatException e) {
				// 数値でないトークンは無視する。
			}
		}
		// A type other than the two codes leaves filter null, so getFilter returns null and
		// getTypeName returns null too.
		if(type == OBJECT_DELETE_FILTER)
			filter = new ObjectDeleteFilter(packageName,className,ids,containsAsterisk);
		else if(type == OBJECT_UNIFY_FILTER)
			filter = new ObjectUnifyFilter(packageName,className,ids,containsAsterisk);
	}
	public ISequenceFilter getFilter(){
		return filter;
	}
	public String getTypeName()
	{
		if(type == OBJECT_DELETE_FILTER)
			return DELETE_TYPE_NAME;
		else if(type == OBJECT_UNIFY_FILTER)
			return UNIFY_TYPE_NAME;
		else
			return null;
	}
	public String getPackageName(){
		return packageName;
	}
	public String getClassName(){
		return className;
	}
	public Set getIds(){
		// Callers can read the ids but cannot add or remove any.
		return Collections.unmodifiableSet(ids);
	}
}
