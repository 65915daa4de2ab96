/*
 * Holds the settings of one method-call filter for a diagram and builds the filter object that
 * applies them. The constructor parses the caller and callee id text into sorted Integer sets plus
 * a wildcard flag, then hands every setting to bralazo.sequencefilter.MethodFilter once; getFilter
 * returns that instance. getCaller and getCallee turn the same settings back into
 * "package.class(ids)" text for a table. The callee text can borrow the caller's package, class or
 * ids when the matching same flag is set.
 */
package bralazo.sequencefilter.gui;

import bralazo.sequencefilter.ISequenceFilter;

import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class MethodFilter extends SequenceFilter {
	/**
	 * Type codes for this filter. DELETE_ALL is the default. getTypeName maps each code to the
	 * display names below, and any other value gives an empty string.
	 */
	public static final int DELETE_ALL = 0;
	public static final int DELETE_ONLY = 1;
	public static final String DELETE_ALL_NAME = "Delete all.";
	public static final String DELETE_ONLY_NAME = "Delete only.";
	private int type = DELETE_ALL;
	private String methodName;
	private String callerPackage;
	private String callerClass;
	/**
	 * A TreeSet, so the ids print in ascending order in getCaller and getCallee.
	 */
	private Set callerId = new TreeSet();
	/**
	 * True when the caller id text contained a standalone "*" token; it is printed as a trailing
	 * "*".
	 */
	private boolean callerCanIncludeOtherId = false;
	private String calleePackage = null;
	private String calleeClass = null;
	private Set calleeId = new TreeSet();
	private boolean calleeCanIncludeOtherId = false;
	/**
	 * When samePackage, sameClass or sameId is set, getCallee shows the caller's package, class or
	 * ids instead of the callee's own.
	 */
	private boolean samePackage = false;
	private boolean sameClass = false;
	private boolean sameId = false;
	private ISequenceFilter filter;
	
	public MethodFilter(String diagramName,int type , String methodName, String callerPackage, 
						String callerClass, String callerId, String calleePackage, String calleeClass, 
						String calleeId, boolean samePackage, boolean sameClass, boolean sameId) {
		super(diagramName);
		this.type = type;
		this.methodName = methodName;
		this.callerPackage = callerPackage;
		this.callerClass = callerClass;
		callerCanIncludeOtherId = makeIdSet(callerId,this.callerId);
		this.samePackage = samePackage;
		this.calleePackage = calleePackage;
		this.sameClass = sameClass;
		this.calleeClass = calleeClass;
		this.sameId = sameId;
		calleeCanIncludeOtherId = makeIdSet(calleeId,this.calleeId);
		// Fully qualified because the filter class has the same simple name as this class.
		filter = new bralazo.sequencefilter.MethodFilter(this.type,this.methodName,this.callerPackage,
				this.callerClass,this.callerId,callerCanIncludeOtherId,this.calleePackage,
				this.calleeClass,this.calleeId,calleeCanIncludeOtherId,this.samePackage,this.sameClass,this.sameId);
	}
	/**
	 * Splits id on spaces, commas, semicolons, dots, brackets and tabs, and adds every integer
	 * token to idSet. For example "1, 3;3 *" adds 1 and 3 (the duplicate 3 collapses in the set)
	 * and returns true. Tokens such as "x" or "2*" are dropped silently.
	 */
	private boolean makeIdSet(String id,Set idSet)
	{
		boolean containsAsterisk = false;
		StringTokenizer st = new StringTokenizer(id," ,;.()[]{}\t");
		while (st.hasMoreTokens()) {
			try {
				String token = st.nextToken();
				if (token.equals("*")) {
					containsAsterisk = true;
					continue;
				}

				// Integer.valueOf throws NumberFormatException for non-digits and for values
				// outside the int range, such as "99999999999"; the catch below skips them.
				idSet.add(Integer.valueOf(token));

			} catch (NumberFormatException e) {
				// 数値でないトークンは無視する。
			}
		}
		return containsAsterisk;

	}
	public ISequenceFilter getFilter()
	{
		return filter;
	}
	public String getTypeName()
	{
		if(type == DELETE_ALL)
			return DELETE_ALL_NAME;
		if(type == DELETE_ONLY)
			return DELETE_ONLY_NAME;
		return "";
	}
	/**
	 * Example: package "a.b", class "C", ids {1,3} and the wildcard give "a.b.C(1,3,*)".
	 */
	public String getCaller()
	{
		// A null package shows as the text "null" rather than throwing.
		return callerPackage + "." + callerClass
				+ "(" + idToString(callerId,callerCanIncludeOtherId) + ")";
	}
	/**
	 * The package, class and ids are each chosen independently from the caller or callee side, so
	 * any mix of same flags is possible.
	 */
	public String getCallee()
	{
		String packageName;
		String className;
		Set ids;
		boolean containsOther;
		if(samePackage)
			packageName = callerPackage;
		else
			packageName = calleePackage;
		if(sameClass)
			className = callerClass;
		else
			className = calleeClass;
		if(sameId)
		{
			ids = callerId;
			containsOther = callerCanIncludeOtherId;
		}
		else
		{
			ids = calleeId;
			containsOther = calleeCanIncludeOtherId;
		}
		return packageName + "." + className
				+ "(" + idToString(ids,containsOther) + ")";
	}
	/**
	 * Joins the ids with commas and appends "*" when containsOther is set. Examples: {1,3} gives
	 * "1,3"; {1,3} with the flag gives "1,3,*"; an empty set with the flag gives "*"; an empty set
	 * without it gives "".
	 */
	private String idToString(Set ids,boolean containsOther)
	{
		StringBuffer buffer = new StringBuffer();
		if (ids != null && !ids.isEmpty()) {
			for (Iterator idIter = ids.iterator(); idIter.hasNext();) {
				buffer.append(idIter.next() + ",");
			}
			if (containsOther) {
				buffer.append("*");
			} else {
				// The loop left a trailing comma after the last id. It is dropped only when no "*"
				// follows it.
				buffer.deleteCharAt(buffer.length() - 1);
			}
		} else if (containsOther) {
			buffer.append("*");
		}
		return buffer.toString();
	}
	/**
	 * @return Returns the calleeClass.
	 */
	public String getCalleeClass() {
		return calleeClass;
	}
	/**
	 * @return Returns the calleeId.
	 */
	public Set getCalleeId() {
		// Returns the live set, not a copy, so changes made through it alter what getCallee
		// prints.
		return calleeId;
	}
	/**
	 * @return Returns the calleePackage.
	 */
	public String getCalleePackage() {
		return calleePackage;
	}
	/**
	 * @return Returns the callerClass.
	 */
	public String getCallerClass() {
		return callerClass;
	}
	/**
	 * @return Returns the callerId.
	 */
	public Set getCallerId() {
		// Returns the live set, so changes made through it alter getCaller's text.
		return callerId;
	}
	/**
	 * @return Returns the callerPackage.
	 */
	public String getCallerPackage() {
		return callerPackage;
	}
	/**
	 * @return Returns the methodName.
	 */
	public String getMethodName() {
		return methodName;
	}
	/**
	 * @return Returns the sameClass.
	 */
	public boolean isSameClass() {
		return sameClass;
	}
	/**
	 * @return Returns the sameId.
	 */
	public boolean isSameId() {
		return sameId;
	}
	/**
	 * @return Returns the samePackage.
	 */
	public boolean isSamePackage() {
		return samePackage;
	}
	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return type;
	}
}
