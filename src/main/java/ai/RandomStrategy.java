package ai;

import java.util.ArrayList;
import java.util.Random;

/**
 * Baseline strategy: plays a card with no tracking of the game.
 */
public class RandomStrategy extends AbstractPlayer {
    private Random random = new Random();

    /**
     * Return the selected card from playing this trick.
     *
     * @param trickCards Cards in the current trick.
     * @param gameState  The current state of the game.
     *
     * @return The card of this player, or -1 if no card can be played.
     */
    @Override
    public int chooseCard(ArrayList<Integer> trickCards, GameState gameState) {
        // A coin flip picks the scan direction, so the result is the first or the last card in
        // hand that isSafeToPlay accepts.
        if (random.nextBoolean()) {
            for (int c: hand) {
                if (isSafeToPlay(c, gameState)) return c;
            }
        } else {
            for (int i = hand.size() - 1; i >= 0; i--) {
                int c = hand.get(i);
                if (isSafeToPlay(c, gameState)) return c;
            }
        }
        // Returned when no card passes isSafeToPlay, including when the hand is empty.
        return -1;
    }

    /**
     * Return the score cards this strategy exposes from its hand.
     *
     * @param gameState The current game state.
     *
     * @return Always null for this strategy.
     */
    @Override
    public ArrayList<Integer> chooseExposedCards(GameState gameState) {
        // Returns null rather than an empty list, so callers cannot iterate the result unchecked.
        return null;
    }

    /**
     * Reset things we have seen.
     */
    @Override
    public void resetPlayed() {}

    /**
     * Observe the game state.
     *
     * @param gameState The current game state.
     */
    @Override
    public void observeTrick(GameState gameState) {}
}
