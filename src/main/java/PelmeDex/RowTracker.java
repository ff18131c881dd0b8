package PelmeDex;

public class RowTracker extends AbstractTracker
{
    private Bounds bounds = new Bounds();
    private KeyBuffer lastRow = new KeyBuffer();
    private KeyBuffer lastColumn = new KeyBuffer();

    public byte[] getStartKey()
    {
        return ByteStringUtils.copyBytes(this.bounds.start);
    }

    public byte[] getEndKey()
    {
        return ByteStringUtils.copyBytes(this.bounds.end);
    }

    public byte[] getLastKey()
    {
        return ByteStringUtils.copyBytes(this.bounds.last);
    }

    public int getCount()
    {
        return this.bounds.count;
    }

    public void setCount(int count)
    {
        this.bounds.count = count;
    }

    public void mergeFrom(Bounds segment, boolean inclusive)
    {
        bounds.merge(segment, inclusive);
    }

    public void mergeInto(Bounds segment, boolean inclusive)
    {
        segment.merge(this.bounds, inclusive);
    }

    public void reset()
    {
        this.bounds.clear();
        this.lastRow.clear();
        this.lastColumn.clear();
        setCount(0);
    }

    public boolean hasData()
    {
        return (!this.bounds.isEmpty()) && (!this.bounds.isFinished());
    }

    public boolean hasRemaining()
    {
        return !this.bounds.isFinished();
    }

    @Override
    public Object clone()
        throws CloneNotSupportedException
    {
        return super.clone();
    }
}
