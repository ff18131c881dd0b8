package PelmeDex;

public final class ConfigFlags
{
    public boolean enabled;
}
