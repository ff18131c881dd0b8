package PelmeDex;

/** The rewrite rules a statement's run is set up with (QueryCommand.applyRules). */
public class RuleEngine {
    private RuleSettings settings = RuleSettings.of(RuleSettings.DEFAULTS);

    /** Sets the engine's rules, and logs them on the connection. */
    public static void configure(RuleEngine engine, ConnectionContext log, RuleSettings settings) {
        engine.settings = settings;
        log.logMessage(4, LogCategory.STATEMENT, "Rewrite rules: {0}", settings);
    }
}
