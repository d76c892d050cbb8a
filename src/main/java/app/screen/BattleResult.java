package app.screen;

/**
 * Outcome of the last battle.
 */
final class BattleResult {
    /** Set when every hero fell. */
    static boolean defeated = false;
}
