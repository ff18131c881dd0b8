package PelmeDex;

public interface SourceInterface {
}
