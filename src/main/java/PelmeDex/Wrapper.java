package PelmeDex;

public abstract class Wrapper
{
    Inner delegate;

    public Wrapper(Inner delegate)
    {
        this.delegate = delegate;
    }

    public Inner getDelegate()
    {
        return this.delegate;
    }

}
