package selroTra.bosStackC;

/**
 * Holds a single int, and the indexed accessors ignore their index.
 */
public class IntHolder
{
    public int value;
    
    // The index is ignored: a single value is held.
    public void setValue(int index, int value)
    {
        this.value = value;
    }
    
    /**
     * Returns the one held value, whatever index is given.
     */
    public int getValue(int index)
    {
        return value;
    }
}
