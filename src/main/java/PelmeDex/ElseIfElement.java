package PelmeDex;

/**
 * An elseif element, which may hold an else; no script element is one yet.
 */
interface ElseIfElement {
}
