package PelmeDex;

public interface BaseHandler {
}
