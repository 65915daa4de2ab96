/*
 * CallNode is one traced method call in a call tree, built by CallTree.makeNode from an entry line
 * and later marked with an exit mode and optional exception by the matching exit line. Its
 * constructors funnel through construct, which splits a slash- or dot-separated class name into
 * package and simple class, turns the <init> name into the class name and records the call's
 * sequence number. It also keeps the set of object ids the call was seen on, recursion and branch
 * flags, and argument types, and renders itself and its children as indented, brace-delimited
 * text.
 */
package bralazo.node;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CallNode extends Node {
    /**
     * This CallNode is unprocessed.(Default mode)
     */
    public static final int NOT_EXIT = 0;
    
    /**
     * This CallNode is ended normally.
     */
    public static final int EXIT_NORMAL = 1;
    
    /**
     * This CallNode is ended by occurring Exception.
     */
    public static final int EXIT_EXCEPTION = 2;
    
    /**
     * Method name used for constructors; construct replaces it with the simple class name, which
     * is what marks the node as a constructor.
     */
    private static final String INIT = "<init>";

    private List recursivePoints = new LinkedList();
    
    private boolean isRecursive = false;
    private boolean isBranch = false;
    private boolean isConstructor = false;
    /**
     * Starts as NOT_EXIT (0) and stays there until an exit line for this call is parsed.
     */
    private int exitMode;
    
    private String methodName = null;

    private String className = null;

    private String packageName = null;

    private String[] fullArgs = null;
    
    /**
     * A sorted set of Integer ids, so its string form, used by hashCode, lists ids in ascending
     * order.
     */
    private Set id = new TreeSet();

    private String returnType = null;
    
    private String exception = null;
    
    /**
     * Sequence number from CallTree, taken from its call counter, so the first node of a tree gets
     * 1.
     */
    private int callIndex;

    /**
     * This constructor can be told arguments and a first ID.
     * @param className Class name
     * @param name Method name
     * @param returnType Return value type
     * @param argList Arguments list of java.lang.String
     * @param id First watch ID.
     */
    public CallNode(CallTree callTree, String className, String name, String returnType, List argList, int id, int callIndex) {
        super(callTree);
        this.construct(className, name, returnType, callIndex);
        this.id.add(new Integer(id));

        // A null or empty list leaves fullArgs null, which getArgc reports as 0 and getStartString
        // renders as empty parentheses.
        if (argList != null && argList.size() > 0) {
            fullArgs = new String[argList.size()];
            Iterator it = argList.iterator();
            for (int i = 0; it.hasNext(); i++) {
                fullArgs[i] = ((String) it.next()).intern();
            }
        }
    }

    /**
     * This constructor can be told arguments and a first ID.
     * @param className Class name
     * @param name Method name
     * @param returnType Return value type
     * @param argList Arguments array of java.lang.String
     * @param id First watch ID.
     */
    public CallNode(CallTree callTree, String className, String name, String returnType, String[] argList, int id, int callIndex) {
        super(callTree);
        this.construct(className, name, returnType, callIndex);
        this.id.add(new Integer(id));

        if (argList != null && argList.length > 0) {
            fullArgs = new String[argList.length];
            for (int i = 0; i < argList.length; i++) {
                fullArgs[i] = argList[i].intern();
            }
        }
    }

    /**
     * This constructor can be told arguments and ID Set.
     * @param className Class name
     * @param name Method name
     * @param returnType Return value type
     * @param argList Arguments array of java.lang.String
     * @param id All(?) ID Set.
     */
    public CallNode(CallTree callTree, String className, String name, String returnType, String[] argList, Set id, int callIndex) {
        super(callTree);
        this.construct(className, name, returnType, callIndex);
        // Unlike the other constructors, this one keeps the given set itself, so ids added later
        // through either holder are visible to both.
        this.id = id;

        if (argList != null && argList.length > 0) {
            fullArgs = new String[argList.length];
            for (int i = 0; i < argList.length; i++) {
                fullArgs[i] = argList[i].intern();
            }
        }
    }

    /**
     * This method is a framework of the constructor.
     * @param className Class name
     * @param name Method name
     * @param returnType Return value type
     */
    private void construct(String className, String name, String returnType, int callIndex) {
        this.callIndex = callIndex;
        
        {
            // A slash takes precedence over a dot: "java/lang/String" gives package "java.lang"
            // and class "String", "a.b.C" gives "a.b" and "C", and "Foo" gives an empty package
            // and "Foo".
            int index = className.lastIndexOf("/");
            if (index == -1) {
                index = className.lastIndexOf(".");
            }
            if (index == -1) {
                packageName = "";
            } else {
                packageName = className.substring(0, index).replace('/', '.').intern();
            }
            this.className = className.substring(index + 1, className.length()).intern();
        }

        if (name.equals(INIT)) {
            methodName = this.className.intern();
        } else {
            methodName = name.intern();
        }
        this.returnType = returnType.replace('/', '.').intern();

        // Only true when the method name equals the simple class name, which the <init>
        // replacement above guarantees for constructors.
        if (this.className.equals(this.methodName)) {
            isConstructor = true;
        }
    }

    /**
     * Shortens each stored argument type to the part after its last slash: "java/lang/String"
     * becomes "String", while a type with no slash (index -1) is kept whole.
     */
    protected String[] makeArgs() {
        if (fullArgs == null) {
            return null;
        }

        String[] args = new String[fullArgs.length];

        for (int i = 0; i < args.length; i++) {
            int index = fullArgs[i].lastIndexOf("/");
            args[i] = fullArgs[i].substring(index + 1);
        }
        return args;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return this.className;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * With an empty package this yields a leading dot, e.g. ".Foo"; construct splits that back
     * into an empty package and "Foo".
     */
    public String getFullClassName() {
        return packageName + "." + this.className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setId(Set id) {
        this.id = id;
    }
    
    public void addId(int id) {
        this.id.add(new Integer(id));
    }
    
    /**
     * Merges the ids into this node's set; duplicates collapse because it is a set.
     */
    public void addId(Set id) {
        Iterator it = id.iterator();
        while (it.hasNext()){
              Integer i =  (Integer) it.next();
              this.id.add(i);
        }
    }

    public void setArgs(String[] args) {
        this.fullArgs = args;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public Set getId() {
        return this.id;
    }

    public String[] getArgs() {
        return makeArgs();
    }

    public String[] getFullArgs() {
        return this.fullArgs;
    }

    public int getArgc() {
        if (fullArgs == null) {
            return 0;
        } else {
            return fullArgs.length;
        }
    }

    public String getReturnType() {
        return this.returnType;
    }

    /**
     * A call node counts as exactly one call and returns itself for any index; BlockNode relies on
     * this when it delegates indexed lookups.
     */
    public int getCallNodeNum() {
        return 1;
    }

    public CallNode getCallNode(int callNodeIndex) {
        return this;
    }

    public Object clone() throws CloneNotSupportedException {
        // The copy gets a fresh id set with the same values, so adding ids to the copy leaves the
        // original's set unchanged.
        CallNode copy = (CallNode) super.clone();
        Set newId = new TreeSet();
        Iterator it = id.iterator();
        while (it.hasNext()){
            Integer i =  (Integer) it.next();
            newId.add(new Integer(i.intValue()));
        }
        copy.setId(newId);
        return copy;
    }

    public void addRecursivePoint(CallNode rp){
        this.recursivePoints.add(rp);
    }

    public List getRecursivePoints(){
        return this.recursivePoints;
    }

    public void setRecursive(boolean b){
        this.isRecursive = b;
    }

    public boolean isRecursive(){
        return this.isRecursive;
    }
    
    public void setBranch(boolean b){
        this.isBranch = b;
    }

    public boolean isBranch(){
        return this.isBranch;
    }

    public String toString(){
        return toString(0);
    }

    /**
     * Renders the start line at the given depth, each child one tab deeper on its own line, then
     * the closing brace back at this depth.
     */
    public String toString(int indentLevel) {
        String newline = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();


        for (int i = 0; i < indentLevel; i++) {
                sb.append("\t");
        }
        sb.append(getStartString() + newline);
        if (hasChildren()) {
            Iterator it = getChildren().iterator();
            while (it.hasNext()) {
                Node n = (Node) it.next();
                sb.append(n.toString(indentLevel + 1) + newline);
            }
        }
        for (int i = 0; i < indentLevel; i++) {
                sb.append("\t");
        }
        sb.append(getEndString());


        return sb.toString();
    }

    /**
     * Builds e.g. "? Recursive void java.lang.String(3).foo(int,String){": branch mark, recursion
     * mark, return type, package, class with its single id or "( * )" when several ids are held,
     * then the shortened argument types.
     */
    public String getStartString() {
        StringBuffer sb = new StringBuffer();
        
        if (isBranch){
            sb.append("? ");
        }
        
        if(isRecursive) {
            sb.append("Recursive ");
        }
        sb.append(getReturnType() + " ");
        if(!getPackageName().equals(""))
        { sb.append(getPackageName() + ".");}
        Iterator it = id.iterator();
        if (id.size() == 1) {
            sb.append(getClassName() + "(" + it.next() + ")." + getMethodName() + "(");
        } else {
            sb.append(getClassName() + "( * )." + getMethodName() + "(");
        }
        if (fullArgs != null) {
            String[] args = makeArgs();
            for (int i = 0; i < args.length - 1; i++) {
                sb.append(args[i] + ",");
            }
            sb.append(args[args.length - 1]);
        }
        sb.append("){");
        return sb.toString();
    }

    /**
     * Gives "}" or, when an exception was recorded, "}(name)".
     */
    public String getEndString() {
        StringBuffer sb = new StringBuffer();
        sb.append("}");
        if (getException() != null) {
            sb.append("(");
            sb.append(getException());
            sb.append(")");
        }
        return sb.toString();
    }

    public boolean isConstructor() {
        return isConstructor;
    }

    public String toStringForCCF(){
        return toString();
    }
    
    public int getDefaultSize() {
        return 2;
    }
    
    /**
     * Builds a fresh node with the same class, method, return type, arguments, shared id set, call
     * index and exit mode; the recursion and branch flags and the exception start at their
     * defaults.
     */
    public Node getNewInstance(){
        // The full class name keeps the dot between package and class, so construct splits them
        // as they were.
        CallNode cn = new CallNode(getCallTree(), getFullClassName(), methodName, returnType, fullArgs, id, callIndex);
        cn.setExitMode(getExitMode());
        return cn;
    }

    public int getCallIndex() {
        return callIndex;
    }
    
    /**
     * Question if this CallNode is ended.
     * @return true if this CallNode is ended.
     */
    public boolean isEnded() {
        // Any exit mode other than NOT_EXIT counts as ended, whether normal or by exception.
        if (getExitMode() != NOT_EXIT) {
            return true;
        }
        return false;
    }
    
    /**
     * Get the nearest ancestor which is a CallNode.
     * @return the nearest CallNode ancestor, or null if there is none.
     */
    public CallNode getCallParent() {
        // Skips ancestors that are not calls, such as block nodes, until a CallNode or the root is
        // reached.
        Node parent = getParent();
        
        if (parent == null) {
            return null;
        } else if (parent instanceof CallNode){
            return (CallNode)parent;
        } else {
            while ((parent = parent.getParent()) != null) {
                if (parent instanceof CallNode) {
                    return (CallNode)parent;
                }
            }
            return null;
        }
    }
    
    public int getExitMode(){
        return exitMode;
    }
    
    public void setExitMode(int exitMode) {
        this.exitMode = exitMode;
    }
    
    public String getException() {
        return exception;
    }
    
    public void setException(String exception) {
        this.exception = exception;
    }
    
    /**
     * Hashes the string form of the id set, so nodes with the same ids get the same hash, and
     * adding ids changes it.
     */
    public int hashCode() {
        return this.getId().toString().hashCode();
    }
}
