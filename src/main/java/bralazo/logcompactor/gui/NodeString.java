/*
 * Holds one displayed piece of log text with the node it came from, its start and end positions,
 * an index, a type (START, END or NONE) and a call depth. The colour is fixed once in the
 * constructor from the node.
 */
package bralazo.logcompactor.gui;

import bralazo.node.CallNode;
import bralazo.node.Node;
import bralazo.node.TopRecursiveBlockNode;

import java.awt.Color;

class NodeString {
    public static int START = 0;
    public static int END= 1;
    public static int NONE= 2;
    private String string;
    private Node node;
    private int start;
    private int end;
    private Color color;
    private int index;
    
    private int depth;
    private int type;
    
    private NodeString pare;
    
    NodeString(String string, Node node, int start, int end, int index, int type, int callDepth){
        // Interning lets equal strings across many entries share one instance.
        this.string = string.intern();
        this.node = node;
        this.start = start;
        this.end = end;
        this.index = index;
        this.type = type;
        this.depth = callDepth;
        // A null node is black. A node flagged behind is blue even if it is recursive, because
        // that check comes first. A top recursive block or a recursive call is red, and anything
        // else is black.
        if(node == null){
            color = Color.BLACK;
        }else if(node.isBehind()){
            color = Color.BLUE;
        }else if(node instanceof TopRecursiveBlockNode || 
                (node instanceof CallNode && ((CallNode)node).isRecursive())){
            color = Color.RED;
        }else{
            color = Color.BLACK;
        }
    }
    
    public void setPare(NodeString pare){
        this.pare = pare;
    }
    
    public Node getNode(){
        return node;
    }
    
    public String getString(){
        return string;
    }
    
    public String toString(){
        return string;
    }

    public int getEnd() {
        return end;
    }
    
    public void setEnd(int end) {
        this.end = end;
    }
    
    public int getStart() {
        return start;
    }

    public Color getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }
    
    public int getType(){
        return type;
    }
    
    public int getDepth(){
        return depth;
    }

}
