/*
 * CallTree builds a tree of CallNodes from a call trace, one text line at a time. lineParser
 * splits each line into tokens and returns the token count, which makeNode uses as the line kind:
 * entry lines create a node under the current parent, or in the top list when there is none, and
 * push it on callStack; exit lines pop that stack and mark the finished call's exit mode. Each
 * makeNode(parent, text) returns the parent for the next line, so lines must be fed in trace
 * order, and the batch variants notify listeners once at the end. clearCompressedInformations
 * undoes compression by swapping recursive-block and loop nodes for the nodes they hide.
 */
package bralazo.node;

import bralazo.library.DataChangeListener;
import bralazo.library.LinkedListQueue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Stack;
import java.util.StringTokenizer;

public class CallTree {
    /**
     * Line kinds are token counts from lineParser: "}" alone gives 1, "}" plus an exception name
     * gives 2, an entry without arguments 4 and with arguments 5.
     */
    private static final int METHOD_EXIT = 1;

    private static final int METHOD_EXIT_EXCEPTION = 2;

    private static final int METHOD_ENTRY = 4;

    private static final int METHOD_ENTRY2 = 5;

    /**
     * The static final field for the <clinit> method. This method will not make a CallNode if the setting "noClinit" of the manager is set.
     * @see CallTreeManager.noClinit
     */
    private static final String CLINIT = "<clinit>";

    /**
     * Top NodeList of this tree.
     * Actual tree is made from children which are owned by this NodeList. 
     */
    private NodeList topNodeList = new NodeList(null, this);

    private List dataChangeListeners = new LinkedList();

    /**
     * The current execute method stack.
     */
    private Stack callStack = new Stack();


    /**
     * Incremented before each node is built, so call indexes start at 1; skipped <clinit> calls
     * take no number.
     */
    private int methodCallNum = 0;

    /**
     * Depth inside a skipped <clinit> call; while it is above zero, entries raise it and exits
     * lower it, and no node or stack change happens.
     */
    private int inClinitCount = 0;

    /**
     * CallTree Constructor.
     * You can't call this method. Use CallTreeManager for making CallTree.
     */
    protected CallTree() {
    }

    /**
     * CallTree Constructor. with args.
     * You can't call this method. Use CallTreeManager for making CallTree.
     * @param file
     * @throws IOException
     */
    protected CallTree(File file) throws IOException {
        // The reader is closed also when reading or parsing fails.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            makeNode(null, br);
        }
    }

    /**
     * これがメソッドの入り口になります。これを呼び出せばノードが作れます。
     * nodeを読み込むときは、fileを指定してください。 
     * @param parent 親ノード
     * @param br 読み込み元の BufferedReader
     * @throws IOException
     */
    public void makeNode(CallNode parent, BufferedReader br) throws IOException {
        String buffer;
        // The returned parent is threaded into the next line, and listeners are told only after
        // the reader is exhausted.
        while ((buffer = br.readLine()) != null) {
            parent = makeNode(parent, buffer);
        }
        fireDataChange();
    }

    /**
     * これがメソッドの入り口になります。これを呼び出せばノードが作れます。
     * nodeを読み込むときは、fileを指定してください。 
     * @param parent 親ノード
     * @param queue 読み込み元の Queue
     */
    public void makeNode(CallNode parent, Queue queue) {
        String buffer;
        // poll returns null on an empty queue, so the loop ends once the queue is drained.
        while ((buffer = (String) queue.poll()) != null) {
            parent = makeNode(parent, buffer);
        }
        fireDataChange();
    }

    public void makeNode(CallNode parent, LinkedListQueue queue) {
        String buffer;
        while ((buffer = (String) queue.poll()) != null) {
            parent = makeNode(parent, buffer);
        }
        fireDataChange();
    }

    /**
     * Extract node information from String text, make node, and add to parent children node.
     * You must add all added node to the tree's NodeList topNodeList.
     * @param parent parent node
     * @param text String text from log file or buffer 
     * @return the parent node for the next line
     */
    public CallNode makeNode(CallNode parent, String text) {
        CallNode tmp;
        List tokens = new LinkedList();
        int judge = lineParser(text, tokens);

        Iterator it = tokens.iterator();

        switch (judge) {
            case METHOD_EXIT:
            case METHOD_EXIT_EXCEPTION:
                if (inClinitCount > 0){
                    inClinitCount--;
                } else {

                    // An exit with an empty stack pops nothing, and the new stack top, or null,
                    // becomes the parent for the next line.
                    if (!callStack.isEmpty()){
                        callStack.pop();
                    }
                    if (!callStack.isEmpty()){
                        tmp = (CallNode) callStack.peek();
                    } else {
                        tmp = null;
                    }

                    if (parent != null) {
                        if (judge == METHOD_EXIT_EXCEPTION){
                            parent.setExitMode(CallNode.EXIT_EXCEPTION);
                            // The exception name is the second token of a "}" line.
                            parent.setException((String)tokens.get(1));
                        } else {
                            parent.setExitMode(CallNode.EXIT_NORMAL);
                        }
                    }
                    parent = tmp;
                }
                break;
            case METHOD_ENTRY:
            case METHOD_ENTRY2:
                if (inClinitCount > 0){
                    inClinitCount++;
                } else {

                    String returnType, className, method;
                    Integer objectId;
                    String[] args = null;

                    returnType = (String) it.next();
                    className = (String) it.next();
                    // Token order is return type, class name, object id, method name (first
                    // character dropped below) and optional argument list; a non-numeric id throws
                    // NumberFormatException, which CallTreeManager.makeCallTree(File) turns into a
                    // null tree.
                    objectId = new Integer(Integer.parseInt((String) it.next()));
                    int id = getProperId(objectId);
                    method = (String) it.next();
                    method = method.substring(1, method.length());

                    // When noClinit is set, a <clinit> entry starts the skip counter instead of
                    // creating a node, so everything up to its matching exit is ignored.
                    if (CallTreeManager.noClinit && method.equals(CLINIT)){
                        inClinitCount++;
                    } else {
                        if (judge == METHOD_ENTRY2){
                            //TODO 引数の中にスペースが入っていた場合の対処
                            StringTokenizer argSt = new StringTokenizer((String) it.next(), ",");
                            args = new String[argSt.countTokens()];
                            for (int i = 0; argSt.hasMoreTokens(); i++){
                                args[i] = argSt.nextToken().intern();
                            }
                        }


                        tmp = new CallNode(this, className, method, returnType, args, id, ++methodCallNum);
                        if (parent != null) {
                            parent.addChild(tmp);
                        } else {
                            topNodeList.add(tmp);
                        }
                        parent = tmp;

                        callStack.push(tmp);
                    }
                }
                break;
        }


        return parent;
    }

    /**
     * Splits on spaces, tabs, parentheses and "{". Empty lines and lines starting with "//" give
     * 0, and other lines that are neither exits nor have exactly 4 or 5 tokens give -1; makeNode's
     * switch has no case for either, so such lines create nothing. A "}" line returns its full
     * token count but stores at most two tokens, so a brace followed by two or more words matches
     * no case either.
     */
    public static int lineParser(String str, List tokens) {
        if (str.length() == 0)
            return 0;

        if (str.startsWith("//")) {
            return 0;
        } else {
            StringTokenizer st = new StringTokenizer(str, " (){\t");
            int tkn = st.countTokens();

            String buf;
            if (st.hasMoreTokens()) {
                buf = st.nextToken();
                tokens.add(buf);
                if (buf.equals("}")) {
                    // exit exception
                    if (st.hasMoreTokens()) {
                        buf = st.nextToken();
                        tokens.add(buf);
                    }
                    return tkn;
                }
            } else {
                return 0;
            }
            
            if (tkn == 5 || tkn == 4) {
                
                while (st.hasMoreTokens()) {
                    tokens.add(st.nextToken());
                }
                return tkn;
            } else {
                return -1;
            }
        }
    }

    public void addDataChangeListener(DataChangeListener listener) {
        dataChangeListeners.add(listener);
    }

    public void removeDataChangeListener(DataChangeListener listener) {
        dataChangeListeners.remove(listener);
    }

    public void fireDataChange() {
        Iterator it = dataChangeListeners.iterator();
        while (it.hasNext()) {
            DataChangeListener listener = (DataChangeListener) it.next();
            listener.dataChanged();
        }
    }

    public NodeList getTopNodeList() {
        return topNodeList;
    }

    public int getMethodCallNum(){
        return methodCallNum;
    }

    /**
     * The stack top is the innermost call that has not yet seen its exit line.
     */
    public CallNode getCurrentCallNode(){
        if (callStack.isEmpty()){
            return null;
        } else {
            return (CallNode)callStack.peek();
        }
    }

    public void clearCompressedInformations(){
        NodeList nl = getTopNodeList();
            clearCompressedInformations_i(nl);
        fireDataChange();
    }

    public void clearCompressedInfromations(NodeList nl){
        clearCompressedInformations_i(nl);
        fireDataChange();
    }


    /**
     * A TopRecursiveBlockNode is replaced by its hidden child, whose children are then expanded; a
     * LoopNode's hidden children are expanded and the first takes the loop's place, the rest being
     * added through the iterator; any other node just has its children expanded.
     */
    private void clearCompressedInformations_i(NodeList nl){

        NodeIterator it = nl.nodeIterator();
        while(it.hasNext()){
            Node n = it.nextNode();

            if(n instanceof TopRecursiveBlockNode){
                Node hc = ((TopRecursiveBlockNode)n).getHiddenChild();
                it.set(hc);
                clearCompressedInformations_i(hc.getChildren());

            } else if (n instanceof LoopNode){
                NodeList hcs = ((LoopNode)n).getHiddenChildren();
                // The hidden children are expanded first, so what takes the loop's place is
                // already free of compressed nodes.
                clearCompressedInformations_i(hcs);
                NodeIterator nit = hcs.nodeIterator();
                if(nit.hasNext()){
                    it.set(nit.next());
                }
                while(nit.hasNext()){
                    it.add(nit.next());
                }

            } else {
                clearCompressedInformations_i(n.getChildren());
            }
        }
    }


    /**
     * With substitution on, ids are renumbered by first appearance using the manager's shared map:
     * 4711, 0, 4711, 99 become 1, 0, 1, 2, since 0 is never stored and each new id gets map size +
     * 1.
     */
    private int getProperId(Integer objectId){
        if(CallTreeManager.substituteId){
            Integer minId = (Integer)(CallTreeManager.getInstance()).getIdMap().get(objectId);
            if (objectId.intValue() == 0){
                minId = objectId;

            } else if(minId == null) {
                minId = new Integer((CallTreeManager.getInstance()).getIdMap().size() + 1);
                (CallTreeManager.getInstance()).getIdMap().put(objectId, minId);
            }
            return minId.intValue();
        } else {
            return objectId.intValue();
        }
    }
    /**
     * Returns the live stack, so changes by a caller affect how later exit lines are matched.
     */
    public Stack getCurrentCallStack() {
        return callStack;
    }
}
