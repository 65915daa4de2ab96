/*
 * Plots one short horizontal dash per call node in the first call tree. The y coordinate is the
 * call's position in walk order and the x coordinate is the order in which its key was first seen,
 * so repeated keys stack in one column. prot walks the tree without recursion, keeping a stack of
 * iterators, and fills protList, which paint then draws. The key is either class and method name
 * or the call's first id, depending on the mode given to the constructor.
 */
package bralazo.logcompactor.gui;

import bralazo.node.CallNode;
import bralazo.node.CallTreeManager;
import bralazo.node.Node;
import bralazo.node.NodeIterator;
import bralazo.node.NodeList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.swing.JPanel;

public class WorkingSetCanvas extends JPanel{
    public static final int METHOD_PROT = 1;
    public static final int OBJECT_PROT = 2;
    private static final Insets margin = new Insets(10,10,0,0);
    /**
     * Pixels per key column.
     */
    private static int xLength = 5;
    
    private int protMode;
    private List protList = new LinkedList();
    
    public WorkingSetCanvas(int protMode){
        setPreferredSize(new Dimension(200,800));
        setBackground(Color.white);
        this.protMode = protMode;
    }
    
    public void paint(Graphics g){
        super.paint(g);
        Iterator it = protList.iterator();
        while(it.hasNext()){
            Point prot = (Point)it.next();
            // Key k spans columns k - 1 to k: with margin 10, key 3 draws from x = 20 to x = 25 at
            // y = call index + 10.
            g.drawLine((int)prot.getX()*xLength +margin.left, 
                    (int)prot.getY() +margin.top, 
                    ((int)prot.getX()-1)*xLength +margin.left, 
                    (int)prot.getY() +margin.top);
        }
    }
    
    /**
     * Returns without changing anything when there is no call tree or it has no top node list.
     */
    public void prot(){
        if(CallTreeManager.getInstance().getCallTreeNum() <= 0)
            return;
        NodeList list = CallTreeManager.getInstance().getCallTree(0).getTopNodeList();
        if(list == null) return;
        
        protList.clear();
        Map map = new HashMap();
        Stack itStack = new Stack();
        NodeIterator it = list.nodeIterator();
        int keyNum = 0;
        int index = 0;
        // The walk ends only once the current iterator is exhausted and no saved iterator remains.
        while(it.hasNext() || !itStack.isEmpty()){
            if(!it.hasNext()){
                it = (NodeIterator)itStack.pop();
                continue;
            }
            Node node = (Node)it.next();
            if(node instanceof CallNode){
                index++;
                CallNode call = (CallNode)node;
                Object key = keyMaker(call);
                // A repeated key reuses its column; a new key gets the next column number,
                // starting at 1.
                if(map.containsKey(key)){
                    Integer num = (Integer)map.get(key);
                    protList.add(new Point(num.intValue(), index));
                }else{
                    keyNum++;
                    map.put(key, new Integer(keyNum));
                    protList.add(new Point(keyNum, index));
                }
            }
            // After each node the current iterator is saved and the walk moves into the node's
            // nextIterator, returning to the saved one when that runs out.
            itStack.push(it);
            it = it.nextIterator();
        }
        // Width grows with the number of distinct keys and height with the number of calls, each
        // padded by 20 pixels.
        setPreferredSize(new Dimension(map.size()*xLength +20 , index+20));
        revalidate();
    }
    
    /**
     * In any mode other than the two constants this returns null, so every call shares one key and
     * one column.
     */
    private Object keyMaker(CallNode call){
        if(protMode == METHOD_PROT)
            return call.getFullClassName() + "." + call.getMethodName();
        else if(protMode == OBJECT_PROT)
            return call.getId().iterator().next();
        else
            return null;
    }
    
}
