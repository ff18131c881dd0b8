package PelmeDex;

public interface CloudSourceInterface extends SourceInterface
{
}
