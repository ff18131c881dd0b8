package PelmeDex;

public interface LogOutput {
}
