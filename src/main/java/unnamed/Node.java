package unnamed;

/**
 * Tree node with a parent link and an array of children.
 */
public final class Node {

    public short startOffset = -1;
    public short endOffset   = -1;

    public Node parent = null;
    public String name = null;
    public String value = null;

    public byte depth = -1;

    public byte kind = -1;
    public Object userData = null;

    /**
     * Only the first count entries of children are in use. The array can be longer than count.
     */
    public Object[] children = null;
    public int count = 0;

    public boolean visible = true;

    public int flags = 0;
}
