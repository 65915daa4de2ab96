package bralazo.node;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CallTreeManager {
    public static boolean noClinit = false;
    
    /**
     * If this field is true, the object ID will be substituted.
     * The substituted ID starts from 1. (ID 0 is kept as 0.)
     * 
     * Default value is true.
     */
    public static boolean substituteId = true;
    
    /**
     * One manager for the process; the flags above are static and so apply to every tree.
     */
    private static CallTreeManager singleton = new CallTreeManager();
    private HashMap idMap = new HashMap();
    private HashMap treeIndexMap = new HashMap();
    private List callTreeList = new ArrayList();
    
    private CallTreeManager(){
        
    }
    
    public static CallTreeManager getInstance(){
        return singleton;
    }
    
    public Map getIdMap(){
        return idMap;
    }
    
    public void clearIdMap(){
        idMap.clear();
    }
    
    /**
     * Make a new Calltree automatically. Calltree's index is managed by the manager, therefore you can only consult index not Calltree.
     * @return new CallTree().
     */
    public CallTree makeCallTree(){
        CallTree tree = new CallTree();
        callTreeList.add(tree);
        
        return tree;
    }
    
    /**
     * Make a new Calltree with a key. You can get the tree from Key.
     * @param key a key for a tree.
     * @return new calltree.
     */
    public CallTree makeCallTree(Object key){
        // The key is given the index the new tree will get when it is added at the end.
        Integer index = new Integer(callTreeList.size());
        treeIndexMap.put(key, index);
        
        CallTree tree = new CallTree();
        callTreeList.add(tree);
        
        return tree;
    }

    /**
     * Make a new Calltree with key from a file.
     * @param key a key for a tree.
     * @param file file which used to make calltree.
     * @return new calltree.
     */
    public CallTree makeCallTree(Object key, File file){
        // The key is mapped only once the file has been read into a tree at that index.
        Integer index = new Integer(callTreeList.size());
        CallTree tree = makeCallTree(file);
        if(tree != null)
            treeIndexMap.put(key, index);
        
        return tree;
    }
    
    /**
     * Make a new CallTree with file.
     * @param file file which used to make calltree.
     * @return new CallTree. if failed to make one return null.
     */
    public CallTree makeCallTree(File file){
        CallTree newTree = null;
        try{
            newTree = new CallTree(file);
        } catch(IOException e){
            // Read and number-format errors give null and add no tree.
            return null;
        } catch(NumberFormatException e){
            return null;
        }
        
        callTreeList.add(newTree);
        return newTree;
    }
    
    /**
     * Get the Calltree with index.
     * Use this method with the return value of "int getCallTreeIndex(CallTree tree)".
     * 
     * @param index calltree's index
     * @return the CallTree
     */
    public CallTree getCallTree(int index){
        // Throws IndexOutOfBoundsException for an index out of range instead of returning null.
        return (CallTree)callTreeList.get(index);
    }
    
    public CallTree getCallTree(Object o){
        if(!treeIndexMap.containsKey(o)){
            return null;
        } else {
            Integer index = (Integer)treeIndexMap.get(o);
            return getCallTree(index.intValue());
        }
    }
    
    /**
     * Get the index of the Calltree which has the key.
     * Use this method with the return value of "CallTree getCallTree(int index)".
     * 
     * @param o a key for a tree.
     * @return the index. If it cannot find one return -1.
     */
    public int getCallTreeIndex(Object o){
        if(!treeIndexMap.containsKey(o)){
            return -1;
        } else {
            Integer index = (Integer)treeIndexMap.get(o);
            return index.intValue();
        }
    }
    
    /**
     * Get the index of the Calltree.
     * Use this method with the return value of "CallTree getCallTree(int index)".
     * 
     * @param tree the calltree.
     * @return the index. If it cannot find one return -1.
     */
    public int getCallTreeIndex(CallTree tree){
        return callTreeList.indexOf(tree);
    }
    
    public void removeCallTree(int index){
        callTreeList.remove(index);
        // Later trees move down one place, so keys for them must move too, and keys for the
        // removed index are dropped.
        declementIndexMap(index);
    }
    
    public void removeCallTree(Object o){
        if(treeIndexMap.containsKey(o)){
            Integer index =  (Integer)treeIndexMap.get(o);
            callTreeList.remove(index.intValue());
            // The key is removed by name first; any other key with the same index is dropped by
            // the loop.
            treeIndexMap.remove(o);
            declementIndexMap(index.intValue());
        }
    }
    
    public void removeCallTree(CallTree tree){
        int index = callTreeList.indexOf(tree);
        // a tree that is not managed leaves the index map untouched
        if (index == -1) {
            return;
        }
        callTreeList.remove(tree);
        declementIndexMap(index);
    }
    
    private void declementIndexMap(int _index){
        for(Iterator it = treeIndexMap.entrySet().iterator(); it.hasNext();){
            Map.Entry entry = (Map.Entry)it.next();
            Object key = entry.getKey();
            int ivalue = ((Integer)entry.getValue()).intValue();

            if (ivalue == _index) {
                it.remove();
            } else if(ivalue > _index){
                // Put on an existing key changes only the value, so the entry set iterator stays
                // valid.
                treeIndexMap.put(key, new Integer(ivalue - 1));
            }
        }
    }
    
    public void setKey(Object key, int index){
        // The index is not checked against the tree list.
        treeIndexMap.put(key, new Integer(index));
    }

    public void setKey(Object key, CallTree tree){
        int index;
        if((index = getCallTreeIndex(tree)) != -1){
            treeIndexMap.put(key, new Integer(index));
        }
    }
    
    public int getCallTreeNum(){
        return callTreeList.size();
    }
    
    public void clearAllCallTree(){
        callTreeList.clear();
        treeIndexMap.clear();
    }
}
