package ai;

import java.util.ArrayList;

/**
 * Null object implementation for situations where no actual player is needed.
 * Returns no-op values for all methods.
 */
public class NullPlayer extends AbstractPlayer {
  /**
   * Null player does not make card choices.
   * 
   * @param trickCards Cards of the current trick
   * @param state Current game state
   * @return Always -1
   */
  @Override
  public int chooseCard(ArrayList<Integer> trickCards, GameState state) {
    // Returns -1, so callers must not treat the result as a card code.
    return -1;
  }
  
  /**
   * Null player exposes no cards.
   * 
   * @param state Current game state
   * @return null
   */
  @Override
  public ArrayList<Integer> chooseExposedCards(GameState state) {
    // Callers must check for null before iterating.
    return null;
  }
  
  /**
   * No-op reset operation.
   */
  @Override
  public void resetPlayed() {}
  
  /**
   * No-op observation.
   * 
   * @param state Current game state
   */
  @Override
  public void observeTrick(GameState state) {}
}
