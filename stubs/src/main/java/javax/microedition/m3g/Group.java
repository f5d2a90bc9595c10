// Stand-in for JSR-184 Group (javax.microedition.m3g): holds child nodes; draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {

    private final Vector children = new Vector();

    /**
     * Accepts null here; M3G throws NullPointerException.
     */
    public void addChild(Node child) {
        children.addElement(child);
    }

    public Node getChild(int index) {
        return (Node) children.elementAt(index);
    }
}
