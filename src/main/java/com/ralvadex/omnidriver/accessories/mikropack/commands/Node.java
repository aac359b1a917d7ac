/*
 * Identifies the target axis of a command by an integer index and renders it as the prefix placed
 * in front of each command text. Each factory returns a new instance, so changing one node with
 * setIndex does not affect nodes obtained elsewhere. toString gives the decimal index, or All for
 * the all-axes value -1, and getDesc gives a readable label.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands;

public class Node {

   public static final int AXIS_SINGLE = 0; 
   public static final int AXIS_X = 1; 
   public static final int AXIS_Y = 2; 
   public static final int AXIS_Z = 3; 
   public static final int AXIS_ALL = -1; 
   
   private int nodeIndex; 
   
    /**
     * Copies only the index and writes a trace line to standard error; a null argument throws
     * NullPointerException.
     */
    public Node(Node n) { // copy constructor
        nodeIndex = n.getIndex();
        System.err.println("copying node index "+n.getIndex());
    }

    
    public String getDesc() {
        String retval; 
        // Any index outside the five constants, which setIndex allows, gives Unknown axis.
        switch (nodeIndex) {
            case AXIS_SINGLE:
                retval = new String("Single");
                break;
            case AXIS_X:
                retval = new String("X Axis");
                break;
            case AXIS_Y:
                retval = new String("Y Axis");
                break;
            case AXIS_Z:
                retval = new String("Z Axis");
                break;
            case AXIS_ALL:
                retval = new String("All Axes");
                break;
            default:
                retval = new String("Unknown axis");
                break;
        }
        return retval;
    }
    public Node() {
        nodeIndex = AXIS_SINGLE; 
    }
   private Node(int n) {
       nodeIndex = n;
   }
   
   public int getIndex() {
       return nodeIndex; 
   }
   /**
    * No range check: any int is stored, and toString then emits that number as the command prefix.
    */
   public void setIndex(int node) {
       nodeIndex = node; 
   }

   
   public static Node XAXIS() {
        return new Node(AXIS_X);
   }

    public static Node YAXIS() {
        return new Node(AXIS_Y);
    }

    public static Node ZAXIS() {
        return new Node(AXIS_Z);
    }

    public static Node SINGLE() {
        return new Node(AXIS_SINGLE);
    }

    public static Node ALL() {
        return new Node(AXIS_ALL);
    }

    /**
     * Example: XAXIS gives 1 and SINGLE gives 0, so commands start with 1 or 0; ALL gives All.
     */
    public String toString() {
        if (nodeIndex == AXIS_ALL) {
            return new String("All");
        } else {
            return java.lang.Integer.toString(nodeIndex);
        }
    }
    private static String __extern__ = "__extern__\n"
            + "<init>,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;)V\n"
            + "getDesc,()Ljava/lang/String;\n"
            + "<init>,()V\n"
            + "getIndex,()I\n"
            + "setIndex,(I)V\n"
            + "XAXIS,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\n"
            + "YAXIS,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\n"
            + "ZAXIS,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\n"
            + "SINGLE,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\n"
            + "ALL,()Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;\n"
            + "toString,()Ljava/lang/String;\n";
}
