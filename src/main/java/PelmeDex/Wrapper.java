package PelmeDex;

public abstract class Wrapper
{
    MergeKind delegate;

    public Wrapper(MergeKind delegate)
    {
        this.delegate = delegate;
    }

    public MergeKind getDelegate()
    {
        return this.delegate;
    }

}
