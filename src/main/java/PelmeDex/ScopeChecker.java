package PelmeDex;

/**
 * Which elements may hold a case: the select (MatchElement).
 */
class ScopeChecker {
    static final ScopeChecker INSTANCE = new ScopeChecker();

    public boolean allows(String qualifiedName) {
        return MatchElement.SPEC.matches(qualifiedName);
    }
}
