/*
 * Holds one game's state in public, serializable fields that players read when choosing a card:
 * trickNumber and leadCard decide the opening play, trickCards gives the lead suit, and cardSeats
 * with voidSuits limits which cards count as safe.
 */
package ai;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * GameState holds the serializable state of a game.
 */
public class GameState implements Serializable {
  public static class Play implements Serializable {
    public int seat;
    public int card;
    public int[] cards = new int[4];
  }

  public int dealer;
  public int playerCount;
  public int trickNumber;
  /**
   * Indexed by seat; HeuristicPlayer reads its own entry with this.seat.
   */
  public ArrayList<ArrayList<Integer>> hands;
  public boolean finished;
  /**
   * Compared with AbstractPlayer.seat to decide who plays the opening card.
   */
  public int leadCard;
  
  /**
   * The first entry sets the lead suit; recordPlayed skips entries equal to -1.
   */
  public ArrayList<Integer> trickCards = new ArrayList<>(4);
  /**
   * isSafeToPlay treats a card that is a key here as playable only if its suit is in voidSuits or
   * it is the last card held in that suit.
   */
  public HashMap<Integer, Integer> cardSeats = new HashMap<>(4);
  public ArrayList<int[]> trickHistory = new ArrayList<>();
  public int[] scores = new int[4];
  public boolean active = true;
  public int winner = -1;
  public int leader = -1;
  public HashSet<Integer> unseenCards = new HashSet<>(52);
  public HashSet<Integer> voidSuits = new HashSet<>(4);
  
  public ArrayList<Play> players = new ArrayList<>();
}
