package ai;

/**
 * Utility class for card representation and manipulation.
 * Maps cards to integers 0-51 where:
 * - Cards 0-12: Clubs (A, 2, 3, ..., K)
 * - Cards 13-25: Diamonds (A, 2, 3, ..., K)
 * - Cards 26-38: Spades (A, 2, 3, ..., K)
 * - Cards 39-51: Hearts (A, 2, 3, ..., K)
 */
public class Cards {
  /**
   * Index order must match suitOf: 0 clubs, 1 diamonds, 2 spades, 3 hearts.
   */
  private static final String[] suitNames = {"C", "D", "S", "H"};
  private static final String[] rankNames = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
  
  /**
   * Extracts suit from card code.
   * 
   * @param card Card code (0-51)
   * @return Suit code (0-3)
   */
  public static int suitOf(int card) {
    // For example, 40 / 13 = 3 and 40 % 13 = 1, which gives the 2 of hearts. Java division
    // truncates, so -1 gives suit 0 but rank -1, and cardName then throws.
    return card / 13;
  }
  
  /**
   * Extracts rank from card code.
   * 
   * @param card Card code (0-51)
   * @return Rank value (0-12, where 0=Ace, 12=King)
   */
  public static int rankOf(int card) {
    return card % 13;
  }
  
  /**
   * Creates a new deck of cards in unshuffled order.
   * 
   * @return Array with cards 0-51 in order
   */
  public static int[] newDeck() {
    int[] deck = new int[52];
    for (int i = 0; i < 52; i++) {
      deck[i] = i;
    }
    return deck;
  }
  
  /**
   * Gets human-readable name for a card.
   * 
   * @param card Card code (0-51)
   * @return String representation (e.g., "AH" for Ace of Hearts)
   */
  public static String cardName(int card) {
    return rankNames[rankOf(card)] + suitNames[suitOf(card)];
  }
  
  /**
   * Creates a card code from suit and rank.
   * 
   * @param suit Suit code (0-3)
   * @param rank Rank value (0-12)
   * @return Card code (0-51)
   */
  public static int makeCard(int suit, int rank) {
    // Inverse of suitOf and rankOf. Inputs are not range-checked.
    return suit * 13 + rank;
  }
}
