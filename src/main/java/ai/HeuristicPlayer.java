package ai;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Heuristic-based player implementation.
 * Uses rule-based strategies for card selection.
 */
public class HeuristicPlayer extends AbstractPlayer {
  /**
   * Returns the special cards held in this hand.
   * 
   * @param state Current game state
   * @return List of special cards in the hand
   */
  @Override
  public ArrayList<Integer> chooseExposedCards(GameState state) {
    ArrayList<Integer> exposed = new ArrayList<>();
    // The order follows the iteration order of GameRound.mScoreCards, not the hand.
    for (int specialCard : GameRound.mScoreCards) {
      if (this.hand.contains(specialCard)) {
        exposed.add(specialCard);
      }
    }
    return exposed;
  }
  
  /**
   * Chooses a card using heuristic rules.
   * 
   * @param trickCards Cards of the current trick
   * @param state Current game state
   * @return The selected card
   */
  @Override
  public int chooseCard(ArrayList<Integer> trickCards, GameState state) {
    // Computed for every call. this.seat must already be a valid index into state.hands.
    int ownScore = GameRound.scoreWonCards(state.hands.get(this.seat), state.cardSeats.keySet());
    
    // An empty trick means this player leads.
    if (trickCards.size() == 0) {
      if (mustPlayStartCard(state)) {
        return GameRound.START_CARD;
      }
      
      if (state.trickNumber < 5) {
        // Walk back from the end of the sorted cards until a card passes all checks
        ListIterator<Integer> iterator = this.cards.listIterator(this.cards.size());
        boolean acceptable;
        int candidate;
        
        // Stops at the first card that passes the checks. If none passes, it stops at the first
        // element of cards and returns it if legal, else the first legal card. An empty list throws
        // NoSuchElementException.
        do {
          candidate = iterator.previous();
          acceptable = (!state.cardSeats.containsKey(candidate) || 
                       state.voidSuits.contains(Cards.suitOf(candidate))) && 
                       Cards.suitOf(candidate) != 3 && 
                       candidate != GameRound.PENALTY_100_CARD && 
                       candidate != GameRound.BONUS_100_CARD;
          
          // Rejects the king and ace of spades (suit 2, ranks 12 and 0) while the queen of spades
          // is not yet in unseenCards, which holds the cards already played.
          if ((candidate == GameRound.KING_CARD || 
               candidate == GameRound.ACE_CARD) && 
              !state.unseenCards.contains(GameRound.PENALTY_100_CARD)) {
            acceptable = false;
          }
        } while (!acceptable && iterator.hasPrevious());
        
        return isSafeToPlay(candidate, state) ? candidate : filterPlayable(this.cards, state).get(0);
      }
      
      // From trick 5 on, the scan runs from the front for the first card that is neither the queen
      // of spades nor a card in cardSeats in a suit that is not void.
      for (int card : this.cards) {
        if (card == GameRound.PENALTY_100_CARD || 
            (state.cardSeats.containsKey(card) && 
             !state.voidSuits.contains(Cards.suitOf(card)))) {
          continue;
        }
        return card;
      }
      
      // Throws IndexOutOfBoundsException if cards is empty.
      return this.cards.get(0);
    }
    
    int leadSuit = Cards.suitOf(trickCards.get(0));
    int winningCard = trickCards.get(GameRound.findWinnerIndex(trickCards));
    ArrayList<Integer> suitCards = this.cardsBySuit.get(leadSuit);
    
    // This player can follow the lead suit.
    if (!suitCards.isEmpty()) {
      boolean hasPenalty100 = false;
      boolean hasBonus100 = false;
      boolean hasBonus50 = false;
      
      for (int card : trickCards) {
        if (card == GameRound.BONUS_100_CARD) {
          hasBonus100 = true;
        } else if (card == GameRound.PENALTY_100_CARD) {
          hasPenalty100 = true;
        } else if (card == GameRound.BONUS_50_CARD) {
          hasBonus50 = true;
        }
      }
      
      // Takes the highest allowed follow when the queen of spades is not in the trick, hearts were
      // not led, and either BONUS_100_CARD is in the trick, the game is before trick 5, or
      // BONUS_50_CARD is in the trick while ownScore is positive.
      boolean takeTrick = !hasPenalty100 && leadSuit != 3 && 
                          (hasBonus100 || state.trickNumber < 5 || 
                           (hasBonus50 && ownScore > 0));
      
      int choice = -1;
      
      if (takeTrick) {
        // If no card qualifies, the loop ends on suitCards.get(0), which is then returned.
        for (int i = suitCards.size() - 1; i >= 0; i--) {
          choice = suitCards.get(i);
          if (choice != GameRound.PENALTY_100_CARD && 
              (!state.cardSeats.containsKey(choice) || 
               state.voidSuits.contains(Cards.suitOf(choice)))) {
            break;
          }
        }
        return choice;
      }
      
      // Looks for the highest card ranked below the current winner. It skips BONUS_100_CARD, skips
      // BONUS_50_CARD unless ownScore is negative, and falls back to the lowest legal card if
      // nothing qualifies.
      for (int i = suitCards.size() - 1; i >= 0; i--) {
        choice = suitCards.get(i);
        if (GameRound.getRankOrder(choice) < GameRound.getRankOrder(winningCard) && 
            choice != GameRound.BONUS_100_CARD && 
            (choice != GameRound.BONUS_50_CARD || ownScore < 0) && 
            (!state.cardSeats.containsKey(choice) || 
             state.voidSuits.contains(Cards.suitOf(choice)))) {
          break;
        }
      }
      
      return isSafeToPlay(choice, state) ? choice : filterPlayable(suitCards, state).get(0);
    }
    
    // When void in the lead suit, the queen of spades is discarded first, then BONUS_50_CARD when
    // ownScore is negative.
    if (this.hand.contains(GameRound.PENALTY_100_CARD)) {
      return GameRound.PENALTY_100_CARD;
    }
    
    if (this.hand.contains(GameRound.BONUS_50_CARD) && ownScore < 0) {
      return GameRound.BONUS_50_CARD;
    }
    
    int card = this.cards.get(this.cards.size() - 1);
    // The last card in cards is played unless it is BONUS_100_CARD and another card is left.
    return (card == GameRound.BONUS_100_CARD && this.cards.size() >= 2) ? 
           this.cards.get(this.cards.size() - 2) : card;
  }
  
  /**
   * No-op for this player type.
   */
  @Override
  public void resetPlayed() {}
  
  /**
   * No-op for this player type.
   * 
   * @param state Current game state
   */
  @Override
  public void observeTrick(GameState state) {}
}
