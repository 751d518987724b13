package ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Abstract base class for player implementations.
 * Provides common functionality for card tracking.
 */
public abstract class AbstractPlayer {
  /**
   * Stays -1 until setSeat is called. mustPlayStartCard compares it with state.leadCard, and
   * HeuristicPlayer uses it as an index into state.hands.
   */
  protected int seat = -1;
  /**
   * The same dealt cards are kept in two orders. hand is sorted by rank, and cards is sorted by
   * GameRound.sortBySuit.
   */
  protected ArrayList<Integer> hand = new ArrayList<>(13);
  protected ArrayList<Integer> cards = new ArrayList<>(13);
  /**
   * Filled only in deal and never shrunk by playCard, so it still lists score cards after they
   * have been played.
   */
  protected HashSet<Integer> scoreCards = new HashSet<>(4);
  public ArrayList<Integer> playedCards = new ArrayList<>();
  protected HashMap<Integer, ArrayList<Integer>> cardsBySuit = new HashMap<>(4);
  
  /**
   * Initializes the player with empty collections for each suit.
   */
  public AbstractPlayer() {
    // All four suit keys 0-3 must exist, because deal, playCard and countInSuit call get(suit)
    // without a null check.
    this.cardsBySuit.put(1, new ArrayList<>(13));
    this.cardsBySuit.put(0, new ArrayList<>(13));
    this.cardsBySuit.put(3, new ArrayList<>(13));
    this.cardsBySuit.put(2, new ArrayList<>(13));
  }
  
  /**
   * Deals cards to this player, initializing hand tracking.
   * 
   * @param dealtCards Array of card codes to give to this player
   */
  public void deal(int[] dealtCards) {
    // Everything is cleared first so that a second deal carries nothing over from the previous
    // hand.
    this.hand.clear();
    this.cards.clear();
    for (ArrayList<Integer> suitCards : this.cardsBySuit.values()) {
      suitCards.clear();
    }
    this.scoreCards.clear();
    this.playedCards.clear();
    
    for (int card : dealtCards) {
      this.hand.add(card);
      this.cards.add(card);
      // A card code outside 0-51 maps to a suit with no list here, and this call then throws
      // NullPointerException.
      this.cardsBySuit.get(Cards.suitOf(card)).add(card);
      
      if (GameRound.mScoreCards.contains(card)) {
        this.scoreCards.add(card);
      }
    }
    
    GameRound.sortByRank(this.hand);
    GameRound.sortBySuit(this.cards);
    
    for (ArrayList<Integer> suitCards : this.cardsBySuit.values()) {
      GameRound.sortByRank(suitCards);
    }
  }
  
  /**
   * Marks a card as played, removing it from hand and tracking sets.
   * 
   * @param card The card to play
   */
  public void playCard(int card) {
    // Integer.valueOf is required so the card is removed by value. remove(int) would treat the
    // card code as a list index. A card not held is a no-op.
    this.hand.remove(Integer.valueOf(card));
    this.cards.remove(Integer.valueOf(card));
    this.cardsBySuit.get(Cards.suitOf(card)).remove(Integer.valueOf(card));
  }
  
  /**
   * Checks if this player holds a specific card.
   * 
   * @param card The card to check for
   * @return true if the player holds this card
   */
  public boolean holds(int card) {
    return this.hand.contains(card);
  }
  
  /**
   * Sets this player's seat index.
   * 
   * @param seat The new value
   */
  public void setSeat(int seat) {
    this.seat = seat;
  }
  
  /**
   * Gets this player's current hand.
   * 
   * @return List of cards in this player's hand
   */
  public ArrayList<Integer> getHand() {
    return this.hand;
  }
  
  /**
   * Counts how many cards this player holds in a specific suit.
   * 
   * @param suit The suit to count
   * @return Number of cards in that suit
   */
  public int countInSuit(int suit) {
    return this.cardsBySuit.get(suit).size();
  }
  
  /**
   * Checks if this player has to lead the opening card on the first trick.
   * 
   * @param state Current game state
   * @return true if the opening card must be played
   */
  public boolean mustPlayStartCard(GameState state) {
    // True only when the player must open: first trick, nothing played yet, this player is not
    // state.leadCard, and the opening card is in hand.
    return state.trickNumber == 1 && 
           state.trickCards.isEmpty() && 
           this.seat != state.leadCard && 
           this.hand.contains(GameRound.START_CARD);
  }
  
  /**
   * Checks if playing a card is allowed in the current state.
   * 
   * @param card Card to check
   * @param state Current game state
   * @return true if playing this card is safe
   */
  public boolean isSafeToPlay(int card, GameState state) {
    // Holding the opening card overrides every other rule, so no other card passes.
    if (mustPlayStartCard(state)) {
      return card == GameRound.START_CARD;
    }
    
    if (state.trickCards.size() > 0) {
      int suit = Cards.suitOf(state.trickCards.get(0));
      // Being void in the lead suit allows any card, even one that is not in hand.
      if (countInSuit(suit) == 0) {
        return true;
      }
      // Otherwise the lead suit must be followed.
      if (Cards.suitOf(card) != suit) {
        return false;
      }
    }
    
    if (state.voidSuits.contains(Cards.suitOf(card))) {
      return true;
    }
    
    if (!state.cardSeats.containsKey(card)) {
      return true;
    }
    
    // A card in cardSeats whose suit is not void passes only when it is the last card held in its
    // suit.
    return countInSuit(Cards.suitOf(card)) == 1;
  }
  
  /**
   * Gets all score cards dealt to this player.
   * 
   * @return Set of score cards
   */
  public HashSet<Integer> getScoreCards() {
    return this.scoreCards;
  }
  
  /**
   * Filters a list of cards to only those that are safe to play.
   * 
   * @param cards List of candidate cards
   * @param state Current game state
   * @return List containing only safe cards
   */
  protected ArrayList<Integer> filterPlayable(ArrayList<Integer> cards, GameState state) {
    // Keeps the input order. playableCards returns a HashSet and loses it.
    ArrayList<Integer> playable = new ArrayList<>();
    for (int card : cards) {
      if (isSafeToPlay(card, state)) {
        playable.add(card);
      }
    }
    return playable;
  }
  
  /**
   * Gets all cards in hand that are safe to play.
   * 
   * @param state Current game state
   * @return Set of playable cards
   */
  public HashSet<Integer> playableCards(GameState state) {
    HashSet<Integer> playable = new HashSet<>();
    for (int card : this.hand) {
      if (isSafeToPlay(card, state)) {
        playable.add(card);
      }
    }
    return playable;
  }
  
  /**
   * Checks if a card is not in this hand but has been recorded as played.
   * 
   * @param card The card to check
   * @return true if the card was recorded as played and is not in this hand
   */
  protected boolean wasPlayedElsewhere(int card) {
    return !this.hand.contains(card) && this.playedCards.contains(card);
  }
  
  /**
   * Clears the tracking of played cards.
   */
  public void resetPlayed() {
    this.playedCards.clear();
  }
  
  /**
   * Observes and tracks cards played in the current trick.
   * 
   * @param state Current game state
   */
  public void observeTrick(GameState state) {
    recordPlayed(state);
  }
  
  /**
   * Records all cards played in the current trick, seeding the record
   * with this player's hand when it is still empty.
   * 
   * @param state Current game state
   */
  protected void recordPlayed(GameState state) {
    // The first call seeds the record with this player's own hand, so own cards count as already
    // seen. With an empty hand the seeding happens again on the next call.
    if (this.playedCards.size() == 0) {
      this.playedCards.addAll(this.hand);
    }
    
    for (int card : state.trickCards) {
      // -1 marks an empty trick slot and is skipped. The contains check keeps each card recorded
      // once.
      if (card != -1 && !this.playedCards.contains(card)) {
        this.playedCards.add(card);
      }
    }
  }
  
  /**
   * Shuffles the list in place and returns its first card.
   * 
   * @param cards Candidate cards
   * @return Randomly selected card
   */
  protected int pickRandom(ArrayList<Integer> cards) {
    // Shuffles the caller's list in place. An empty list throws IndexOutOfBoundsException.
    Collections.shuffle(cards);
    return cards.get(0);
  }
  
  /**
   * Gets the suit of the lead card in the current trick.
   * 
   * @param state Current game state
   * @return Suit code
   */
  protected int leadSuit(GameState state) {
    // Requires at least one card in the trick.
    return Cards.suitOf(state.trickCards.get(0));
  }
  
  /**
   * Finds the highest card in a list among those of the first card's suit.
   * 
   * @param cards Candidate cards
   * @return Highest card, or -1 if list is empty
   */
  protected int highestCard(ArrayList<Integer> cards) {
    if (cards.size() > 0) {
      int highest = cards.get(0);
      // Only cards of the first card's suit compete. For example, with a list of 5, 40 and 9, the
      // 40 is ignored, since it is of suit 3 and not 0.
      int suit = Cards.suitOf(cards.get(0));
      for (int card : cards) {
        if (suit == Cards.suitOf(card) && 
            GameRound.getRankOrder(card) > GameRound.getRankOrder(highest)) {
          highest = card;
        }
      }
      return highest;
    }
    return -1;
  }
  
  /**
   * Checks if a list of cards contains any card from the specified suit.
   * 
   * @param cards List to search
   * @param suit Suit to search for
   * @return true if suit is present
   */
  protected boolean containsSuit(ArrayList<Integer> cards, int suit) {
    for (int card : cards) {
      if (Cards.suitOf(card) == suit) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Checks if a list of cards contains any heart or the queen of spades.
   * 
   * @param cards List to check
   * @return true if any penalty card is present
   */
  protected boolean containsPenalty(ArrayList<Integer> cards) {
    for (int card : cards) {
      if (Cards.suitOf(card) == 3 || 
          card == GameRound.PENALTY_100_CARD) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Filters out cards of suit 1 whose rank value is not below that of card 10.
   * 
   * @param cards Original card list
   * @return Remaining cards
   */
  protected ArrayList<Integer> dropHighDiamonds(ArrayList<Integer> cards) {
    ArrayList<Integer> filtered = new ArrayList<>();
    for (int card : cards) {
      if (Cards.suitOf(card) != 1) {
        filtered.add(card);
      } else if (GameRound.getRankOrder(card) < GameRound.getRankOrder(10)) {
        filtered.add(card);
      }
    }
    return filtered;
  }
  
  /**
   * Filters cards by a specific suit.
   * 
   * @param cards Original card list
   * @param suit Target suit
   * @return Cards of the specified suit
   */
  protected ArrayList<Integer> cardsOfSuit(ArrayList<Integer> cards, int suit) {
    ArrayList<Integer> filtered = new ArrayList<>();
    for (int card : cards) {
      if (Cards.suitOf(card) == suit) {
        filtered.add(card);
      }
    }
    return filtered;
  }
  
  /**
   * Calculates the rank of a card within its suit, discounting played lower cards.
   * 
   * @param card The card to rank
   * @return Rank position
   */
  protected int rankInSuit(int card) {
    int position = 0;
    for (int other : sameSuitCards(card, this.playedCards)) {
      if (GameRound.getRankOrder(other) < GameRound.getRankOrder(card)) {
        position++;
      }
    }
    // Each lower card of the suit that has already been recorded moves the card up one place. For
    // example, rank value 7 with 3 lower cards recorded gives 7 - 3 + 1 = 5. Recorded cards
    // include this player's own hand.
    return GameRound.getRankOrder(card) - position + 1;
  }
  
  /**
   * Calculates the rank of a card from the top of its suit, discounting played higher cards.
   * 
   * @param card The card to rank
   * @return Rank position from the top
   */
  protected int rankFromTop(int card) {
    int position = 0;
    for (int other : sameSuitCards(card, this.playedCards)) {
      if (GameRound.getRankOrder(other) > GameRound.getRankOrder(card)) {
        position++;
      }
    }
    // For example, rank value 9 with 1 higher card recorded gives 13 - 9 - 1 = 3.
    return 13 - GameRound.getRankOrder(card) - position;
  }
  
  /**
   * Filters cards to only those in the same suit as the reference card.
   * 
   * @param reference Reference card
   * @param cards Cards to filter
   * @return Cards in the same suit
   */
  protected ArrayList<Integer> sameSuitCards(int reference, ArrayList<Integer> cards) {
    ArrayList<Integer> filtered = new ArrayList<>();
    for (int card : cards) {
      if (Cards.suitOf(reference) == Cards.suitOf(card)) {
        filtered.add(card);
      }
    }
    return filtered;
  }
  
  /**
   * Counts remaining cards in a suit (not yet played).
   * 
   * @param suit The suit to check
   * @return Number of cards remaining
   */
  protected int remainingInSuit(int suit) {
    int count = 0;
    for (int card : this.playedCards) {
      if (Cards.suitOf(card) == suit) {
        count++;
      }
    }
    // playedCards includes this player's own seeded hand, so the count covers cards neither played
    // nor held here.
    return 13 - count;
  }
  
  /**
   * Abstract method for selecting which card to play.
   * Must be implemented by subclasses.
   * 
   * @param trickCards Cards of the current trick
   * @param state Current game state
   * @return Selected card code
   */
  public abstract int chooseCard(ArrayList<Integer> trickCards, GameState state);
  
  /**
   * Abstract method for choosing the cards to expose.
   * Must be implemented by subclasses.
   * 
   * @param state Current game state
   * @return List of cards to expose
   */
  public abstract ArrayList<Integer> chooseExposedCards(GameState state);
}
