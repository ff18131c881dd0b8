package PelmeDex;

public abstract class Wrapper
{
    MergeKind kind;

    public Wrapper(MergeKind kind)
    {
        this.kind = kind;
    }

    public MergeKind getKind()
    {
        return this.kind;
    }

}
