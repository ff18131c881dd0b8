package PelmeDex;

public interface HBaseOperation extends BaseOperation
{
}
