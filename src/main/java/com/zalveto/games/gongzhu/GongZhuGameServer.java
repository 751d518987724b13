package com.zalveto.games.gongzhu;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import junit.framework.Assert;

import org.anddev.andengine.entity.c.b_2;
import org.anddev.andengine.util.c;

import ai.GameRound;

/**
 * All game logic for the game Gong Zhu. Runs in both the UI thread and the game engine thread.
 * Keeps track of game data ({@link GameRound}), presents player hands ({@link CardHand}),
 * takes input from human player and submits it to the game engine, presents table view
 * showing placed cards ({@link TableLayout}), manages current turn.
 *
 */
public class GongZhuGameServer implements Handler.Callback, b_2.b {

	/** File name for save game data */
	private static String SAVE_FILE_NAME = "game_state";
	/** Log tag */
	private static String LOG_TAG = "GongZhu GameServer";

	/** Main thread message: cards dealt, refresh hands */
	private static final int MSG_CARDS_DEALT = 0;
	/** Main thread message: human player's turn */
	private static final int MSG_HUMAN_TURN = 1;
	/** Main thread message: place a card, arg1 is the player and arg2 the card */
	private static final int MSG_PLAY_CARD = 2;
	/** Main thread message: clear the table after a trick */
	private static final int MSG_CLEAR_TABLE = 3;
	/** Main thread message: round over, show scoreboard */
	private static final int MSG_ROUND_OVER = 4;
	/** Main thread message: AI players exposed cards */
	private static final int MSG_EXPOSED_CARDS = 5;
	/** Main thread message: show instructions */
	private static final int MSG_INSTRUCTIONS = 6;
	/** Engine message: deal cards */
	private static final int MSG_DEAL = 10;
	/** Engine message: AI plays a card */
	private static final int MSG_AI_PLAY = 11;
	/** Engine message: AI players choose cards to expose */
	private static final int MSG_AI_EXPOSE = 12;
	/** Engine message: start a new round */
	private static final int MSG_NEW_ROUND = 13;

	/** Application context */
	private Context context;
	/** Analytics tracker */
	private AnalyticsTracker eventTracker;
	/** Main UI thread handler */
	private Handler mainHandler;
	/** Game engine worker thread */
	private HandlerThread engineThread;
	/** Game engine handler */
	private Handler engineHandler;
	/** Screen dimension: width */
	private int screenWidth;
	/** Screen dimension: height */
	private int screenHeight;
	/** Card textures */
	private HashMap<Integer, org.anddev.andengine.opengl.texture.c.b_2> cardTextures;
	/** Texture regions passed to the hands and table */
	private org.anddev.andengine.opengl.texture.c.b_2 cardBackTexture;
	private org.anddev.andengine.opengl.texture.c.b_2 shadowTexture;
	private org.anddev.andengine.opengl.texture.c.b_2 exposedTexture;
	/** Resource manager */
	private ResourceManager resourceLoader;
	/** Game sound effect: draw card */
	private org.anddev.andengine.a.b.a_2 drawCardSound;
	/** Game sound effect: place card */
	private org.anddev.andengine.a.b.a_2 placeCardSound;
	/** Game sound effect: card drop */
	private org.anddev.andengine.a.b.a_2 cardDropSound;
	/** Game sound effect: take trick */
	private org.anddev.andengine.a.b.a_2 takeTrickSound;
	/** Game sound effect: pig */
	private org.anddev.andengine.a.b.a_2 pigSound;
	/** Game sound effect: sheep */
	private org.anddev.andengine.a.b.a_2 sheepSound;
	/** Game sound effect: transformer */
	private org.anddev.andengine.a.b.a_2 transformerSound;
	/** Game sound effect: impact */
	private org.anddev.andengine.a.b.a_2 impactSound;
	/** Game scene */
	private b_2 scene;
	/** Spotlight entity showing who's turn it is */
	private org.anddev.andengine.entity.e.b spotlight;
	/** Seat position x */
	private float[] seatX = new float[4];
	/** Seat position y */
	private float[] seatY = new float[4];
	/** Delay between turns in milliseconds */
	private long turnDelay = 500;

	/** Human player's hand */
	private CardLayer humanHand;
	/** First AI player's hand */
	private AiHand aiHand1;
	/** Second AI player's hand */
	private AiHand aiHand2;
	/** Third AI player's hand */
	private AiHand aiHand3;
	/** All player hands, index order based on player seat */
	private CardHand[] hands = new CardHand[4];
	/** Table layout of played cards */
	private TableLayout tableLayer;

	/** Expose and play buttons */
	private ActionButton exposeButton;
	private ActionButton playButton;

	/** Variables to keep track of current game context */
	private boolean awaitingInput = false;
	private boolean animationDone = true;
	private boolean messagesDeferred = false;
	private boolean gameInProgress = false;

	/** Game scoreboard */
	private ScoreBoardScene scoreboard;
	/** Game statistics */
	private GameStatistics statistics;
	/** Game data */
	private GameRound gameRound = new GameRound();
	/** Game settings */
	private GameSettings settings;
	/** Game rule difficulty */
	private int difficulty;

	private boolean resumePending = false;
	private Message pendingMessage;

	/**
	 * Create and initialize a game server instance based on game settings data.
	 * @param rootContext Application context
	 * @param screenWidth Width of mobile device
	 * @param screenHeight Height of mobile device
	 * @param loader Resource manager of application
	 * @param scene The scene where all game entities are located on
	 * @param gameSettings Game settings data
	 */
	public GongZhuGameServer(Context rootContext, AnalyticsTracker analyticsTracker, int screenWidth, int screenHeight,
			ResourceManager loader, b_2 scene, GameSettings gameSettings) {
		this.context = rootContext;
		this.eventTracker = analyticsTracker;
		this.resourceLoader = loader;
		setSpeed(gameSettings.gameSpeed);
		configureRules(gameSettings.gameDifficulty);
		mainHandler = new Handler(this);  // Main thread handler
		engineThread = new HandlerThread("Game Engine Thread");   // AI engine thread start
		engineThread.start();
		engineHandler = new Handler(engineThread.getLooper(), this);
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		cardTextures = loader.getCardTextureRegionMap();
		cardBackTexture = loader.getBackTextureRegion();
		shadowTexture = loader.getShadowTextureRegion();
		exposedTexture = loader.getExposedTextureRegion();
		this.scene = scene;
		spotlight = loader.loadSprite(R.drawable.spotlight);
		spotlight.c(false);  // Spotlight hides at scene start
		this.scene.d(InfoScreen.GAME_LAYER).c(spotlight);  // Spotlight added to game layer
		settings = gameSettings;

		// Spotlight image seat position initialized and stored at game scene start
		float screenX = screenWidth;
		float screenY = screenHeight;
		// Human player spotlight at the bottom, horizontally centered
		seatX[0] = (screenX - spotlight.d()) / 2;
		seatY[0] = screenY - spotlight.m_() / 1.5f;
		// AI player 1 spotlight at the right edge, vertically centered
		seatX[1] = screenX - spotlight.d() / 2;
		seatY[1] = (screenY - spotlight.m_()) / 2;
		// AI player 2 spotlight at the top, horizontally centered
		seatX[2] = (screenX - spotlight.d()) / 2;
		seatY[2] = -spotlight.m_() / 3;
		// AI player 3 spotlight at the left edge, vertically centered
		seatX[3] = -spotlight.d() / 2;
		seatY[3] = (screenY - spotlight.m_()) / 2;

		statistics = new GameStatistics(context);
		statistics.load(); // Load statistics

		// Create table layout of played cards
		tableLayer = new TableLayout(screenWidth, screenHeight,
				cardBackTexture.b(), cardBackTexture.c());
		this.scene.d(InfoScreen.GAME_LAYER).c(tableLayer);
		
		// Create expose button
		exposeButton = new ActionButton(
				screenWidth * 0.67f, screenHeight * 0.37f,
				loader.loadTiledTextureRegionFromResource(R.drawable.exposebutton, 2),
				loader.loadSound("buttonclick.ogg")) {
			@Override
			public void onRelease() {
				submitSelection();
			}
			@Override
			public void onPress() {
			}
		};
		exposeButton.c(false);
		scene.d(InfoScreen.GAME_LAYER).c(exposeButton);

		// Create play button
		playButton = new ActionButton(
				screenWidth * 0.67f, screenHeight * 0.37f,
				loader.loadTiledTextureRegionFromResource(R.drawable.playbutton, 3),
				loader.loadSound("buttonclick.ogg")) {
			@Override
			public void onRelease() {
				playSelectedCard();
			}
			@Override
			public void onPress() {
			}
		};
		playButton.setButtonEnabled(false);
		playButton.c(false);
		scene.d(InfoScreen.GAME_LAYER).c(playButton);

		createHands();

		loadSounds(loader);

		createScoreboard(context, loader);
		
		// Check if previous saved game exist
		String[] fileList = this.context.fileList();
		for (String file : fileList) {
			if (file.equals(SAVE_FILE_NAME)) {
				gameInProgress = true;
				resumePending = true;
			}
		}
	}
	
	/**
	 * Handle messages of both the main thread and the game engine thread.
	 * @param msg Message to be handled
	 * @return Always true
	 */
	@Override
	public synchronized boolean handleMessage(Message msg) {
		// Defer messages while the game is paused. Both threads come here, and resume() and
		// startGame() take the same lock, so a deferred message is neither lost nor left behind.
		if (messagesDeferred) {
			// The handler recycles msg once this returns, so a copy is kept. Only one deferred
			// message is held; a later one replaces an earlier one, and resume() re-sends it
			// to the handler it came to.
			pendingMessage = Message.obtain(msg);
			return true;
		}

		// Both handlers share this callback. Cases 0 to 6 arrive on the main thread and cases 10
		// to 13 on the engine thread, so each case must only touch state meant for its thread.
		switch (msg.what) {
		case MSG_CARDS_DEALT: // Cards dealt, show them in the hands
			// Drop pending UI messages of the previous round
			mainHandler.removeMessages(MSG_HUMAN_TURN);
			mainHandler.removeMessages(MSG_PLAY_CARD);
			mainHandler.removeMessages(MSG_CLEAR_TABLE);
			mainHandler.removeMessages(MSG_ROUND_OVER);
			mainHandler.removeMessages(MSG_EXPOSED_CARDS);
			mainHandler.removeMessages(MSG_INSTRUCTIONS);
			
			gameInProgress = true;  // After first dealing by worker thread, game is in progress

			// Update cards with current game data
			int[] cards = new int[gameRound.getHand(0).size()];
			int size = cards.length;
			for (int index = 0; index < size; ++index) {
				cards[index] = gameRound.getHand(0).get(index);
			}
			humanHand.setCards(scene, cards);
			
			// Update AI hands with 13 cards each
			aiHand1.reset(13);
			aiHand2.reset(13);
			aiHand3.reset(13);
			
			scheduleNextTurn();
			break;
			
		case MSG_HUMAN_TURN: // Human player's turn, show instructions first if enabled
			if (settings.instructionEnabled) {
				mainHandler.sendEmptyMessage(MSG_INSTRUCTIONS);
			} else {
				promptTurn();
			}
			break;

		case MSG_PLAY_CARD: // Place a card. Message includes player index and card id
			playCard(msg.arg1, msg.arg2);
			break;
			
		case MSG_CLEAR_TABLE: // Clear table layer and reset current turn as idle turn
			scene.a(new Runnable() {
				@Override
				public void run() {
					if (ResourceManager.isSoundEnabled &&
							takeTrickSound != null) {
						takeTrickSound.f();
					}
					int tableSlot = gameRound.getCurrentPlayer();
					tableLayer.collectCards(tableSlot);
					// animationDone must be set before scheduleNextTurn(). Otherwise the
					// still-complete trick would schedule another table clear.
					animationDone = true;
					scheduleNextTurn();
				}
			});
			break;
			
		case MSG_ROUND_OVER: /* Record statistics and update scoreboard. */
			scene.a(new Runnable() {
				@Override
				public void run() {
					// Statistics are recorded only when the whole game ends, not after every
					// round.
					if (gameRound.isRestartPending()) {
						recordGameStatistics();
					}
					refreshScoreboard();
				}
			});
			break;
			
		case MSG_EXPOSED_CARDS: // AI players exposed cards, show them in their hands
			// Built by MSG_AI_EXPOSE on the engine thread and keyed by seats 1 to 3.
			@SuppressWarnings("unchecked")
			HashMap<Integer, ArrayList<Integer>> exposedCards =
				(HashMap<Integer, ArrayList<Integer>>) msg.obj;
			for (Map.Entry<Integer, ArrayList<Integer>> player : exposedCards.entrySet()) {
				hands[player.getKey()].exposeCards(player.getValue());
			}
			scheduleNextTurn();
			break;
			
		case MSG_INSTRUCTIONS:
			showInstructions(resourceLoader);
			break;

		case MSG_DEAL: // Deal cards to four players
			gameRound.restartGame();
			mainHandler.sendEmptyMessage(MSG_CARDS_DEALT);
			break;
			
		case MSG_AI_PLAY: // AI's turn to play a card
			// The AI's thinking time is subtracted from the turn delay, so the pace stays near
			// turnDelay. For example, with 500 ms and 120 ms of thinking the card is sent after
			// 380 ms. If thinking takes 600 ms the delay is clamped to 0.
			long startTime = SystemClock.uptimeMillis();
			int playerIndex = gameRound.getCurrentPlayer();
			int cardId = gameRound.chooseAndPlayCard();
			long endTime = SystemClock.uptimeMillis();
			
			// Message delay takes turn delay into account to simulate natural playing pace
			long delayTime = turnDelay - (endTime - startTime);
			if (delayTime < 0) {
				delayTime = 0;
			}
			mainHandler.sendMessageDelayed(Message.obtain(
					mainHandler, MSG_PLAY_CARD,
					playerIndex, cardId), delayTime);
			break;
			
		case MSG_AI_EXPOSE: // AI players choose cards to expose
			HashMap<Integer, ArrayList<Integer>> aiExposedCards = new HashMap<Integer, ArrayList<Integer>>();
			// chooseExposedCards() is called once per AI seat, and the results are keyed by seats
			// 1, 2 and 3 in call order.
			for (int index = 1; index < 4; ++index) {
				aiExposedCards.put(index, gameRound.chooseExposure());
			}
			mainHandler.sendMessage(Message.obtain(
					mainHandler, MSG_EXPOSED_CARDS, aiExposedCards));
			break;

		case MSG_NEW_ROUND: // Start a new round and deal
			gameRound.startRound();
			mainHandler.sendEmptyMessage(MSG_CARDS_DEALT);
			break;

		default:
			// An unknown message code throws AssertionFailedError.
			Assert.fail();
			break;
		}
		return true;
	}

	/**
	 * Processes the card placing effects of game logic onto scene UI
	 * @param playerIndex Player (seat) who played the card
	 * @param cardId Card that has been played
	 */
	private void playCard(final int playerIndex, final int cardId) {
		// Cleared here so scheduleNextTurn() treats a trick completed by this card as needing a
		// table clear.
		animationDone = false;
		final CardHand hand = hands[playerIndex];
		final org.anddev.andengine.entity.e.a_2 sprite = hand.playCard(cardId);
		if (playerIndex == 0) {
			scene.b((b_2.c) sprite);
		}
		// The position is read before the sprite leaves the hand and is passed to the table as the
		// placement start point.
		final float[] coordinates = sprite.a_(0, 0);
		scene.a(new Runnable() {
			@Override
			public void run() {
				if (ResourceManager.isSoundEnabled && placeCardSound != null) {
					placeCardSound.f();
				}
				hand.d(sprite);
				playSpecialCardSound(cardId);
				tableLayer.placeCard(playerIndex, sprite,
						coordinates[0], coordinates[1], true);
			}
		});
		// The next turn is scheduled at once, without waiting for the placement runnable to run.
		scheduleNextTurn();
	}
	
	/**
	 * Records a finished game in the statistics of the current difficulty, counting a win
	 * when the human player is the winner.
	 */
	private void recordGameStatistics() {
		GameStatistics.StatsRecord statsRecord;
		// Difficulty 0 counts as easy; any other value counts as hard.
		if (settings.gameDifficulty == 0) {
			statsRecord = statistics.getEasyStats();
		} else {
			statsRecord = statistics.getHardStats();
		}
		statsRecord.incrementPlayed();
		int winner = gameRound.getHighestScorer();
		// Seat 0 is the human player, so only that seat counts as a win.
		if (winner == 0) {
			statsRecord.incrementWon();
		}
		statistics.save();
	}

	/**
	 * Human player submits card exposing selection, triggering processing of AI
	 * cards and updating human hand's UI
	 */
	private void submitSelection() {
		int[] cards = humanHand.getSelectedIds();
		ArrayList<Integer> cardIds = new ArrayList<Integer>();
		for (int card : cards) {
			cardIds.add(card);
		}
		gameRound.expose(cardIds);  // Human's exposed cards recorded in game data
		humanHand.exposeCards(cardIds);
		humanHand.refresh();  // Removes all card selections in human player's hand
		humanHand.setSingleSelect(true);
		hideExposeButton();
		awaitingInput = false;
		// AI seats expose next on the engine thread. Its MSG_EXPOSED_CARDS reply is what continues
		// the turn sequence.
		engineHandler.sendEmptyMessage(MSG_AI_EXPOSE);
	}

	/**
	 * Plays the selected card in human player's hand. Animates transition of placing selected
	 * card onto display area. If no single card selected, does nothing.
	 */
	private void playSelectedCard() {
		int[] selectedCards = humanHand.getSelectedIds();
		// The play button can be clicked with no card or several cards selected; such clicks are
		// ignored.
		if (selectedCards == null || selectedCards.length != 1) {
			return;
		}
		final int selectedCard = selectedCards[0];
		// Game data is updated before playCard(), so scheduleNextTurn() inside it already sees the
		// next player.
		gameRound.playCard(selectedCard);
		hidePlayButton();
		humanHand.refresh();
		playCard(0, selectedCard);
		awaitingInput = false;
	}

	/**
	 * Plays the sound of a special card when it is placed.
	 * @param cardId Placed card
	 */
	private void playSpecialCardSound(int cardId) {
		if (cardId == GameRound.PENALTY_100_CARD) {
			if (ResourceManager.isSoundEnabled && pigSound != null) {
				pigSound.f();
			}
		} else if (cardId == GameRound.BONUS_100_CARD) {
			if (ResourceManager.isSoundEnabled && sheepSound != null) {
				sheepSound.f();
			}
		} else if (cardId == GameRound.BONUS_50_CARD) {
			if (ResourceManager.isSoundEnabled && transformerSound != null) {
				transformerSound.f();
			}
		}
	}

	/**
	 * Loads the game sound effects.
	 * @param loader Resource manager of application
	 */
	private void loadSounds(ResourceManager loader) {
		drawCardSound = loader.loadSound("drawcard.ogg");
		placeCardSound = loader.loadSound("placecard.ogg");
		cardDropSound = loader.loadSound("carddrop.ogg");
		takeTrickSound = loader.loadSound("taketrick.ogg");
		pigSound = loader.loadSound("pig.ogg");
		sheepSound = loader.loadSound("sheep.ogg");
		transformerSound = loader.loadSound("transformer.ogg");
		impactSound = loader.loadSound("impact.ogg");
	}

	/**
	 * Validates currently selected card in human player's hand and determines if the card is
	 * playable or not
	 * @return True when the selected card is playable, false otherwise
	 */
	private boolean isSelectionValid() {
		boolean validity = false;
		// Selection validity check
		int[] cardIds = humanHand.getSelectedIds();
		// Exactly one card must be selected, and it must be playable in the current trick.
		if (cardIds != null && cardIds.length == 1 &&
				gameRound.isValidPlay(cardIds[0])) {
			validity = true;
		}
		return validity;
	}

	/**
	 * Creates the human hand and the three AI hands and adds them to the scene.
	 */
	private void createHands() {
		// Screen side of each seat's hand: bottom, right, top, left
		int orientations[] = {0, 3, 2, 1};
		humanHand = new CardLayer(orientations[0], screenWidth, screenHeight, cardBackTexture, shadowTexture,
				exposedTexture, cardTextures) {
			@Override
			public void onSelectionChanged() {
				if (ResourceManager.isSoundEnabled && drawCardSound != null) {
					drawCardSound.f();
				}
				if (gameRound.isRoundStart() && exposeButton != null) {
					int[] cardIds = getSelectedIds();  // Selected cards from human player's hand
					// With an empty selection the loop does not run, so the expose button stays
					// enabled. Exposing nothing is allowed.
					boolean enabled = true;
					for (int card : cardIds) {
						if (!gameRound.isScoreCard(card)) {
							enabled = false;
						}
					}
					exposeButton.setButtonEnabled(enabled);
				} else if (awaitingInput) {
					boolean enabled = isSelectionValid();
					playButton.setButtonEnabled(enabled);
				}
			}
			@Override
			public void onCardToggled() {
			}
		};
		scene.d(InfoScreen.GAME_LAYER).c(humanHand);
		
		for (int index = 1; index < 4; ++index) {
			AiHand aiHand = new AiHand(orientations[index], screenWidth, screenHeight,
					cardBackTexture, shadowTexture, cardTextures);
			switch (index) {
			case 1:
				aiHand1 = aiHand;
				break;
			case 2:
				aiHand2 = aiHand;
				break;
			default:
				aiHand3 = aiHand;
				break;
			}
			scene.d(InfoScreen.GAME_LAYER).c(aiHand);
		}
		
		// Array index equals seat number, which matches the indexes used by gameRound and by the
		// MSG_PLAY_CARD argument.
		hands[0] = humanHand;
		hands[1] = aiHand1;
		hands[2] = aiHand2;
		hands[3] = aiHand3;
	}

	/**
	 * Clears all hands, the table and the buttons, and hides the spotlight.
	 */
	public void resetScene() {
		for (int i = 0; i < 4; i++) {
			hands[i].clearHand();
		}
		tableLayer.reset();
		hideExposeButton();
		hidePlayButton();
		spotlight.c(false);
	}

	/**
	 * Starts a game: closes any child scene and asks the engine to deal.
	 */
	public synchronized void startGame() {
		messagesDeferred = false;
		resumePending = false;
		// A message held from the game that was left belongs to no game now.
		pendingMessage = null;
		if (scene.h()) {
			scene.i().B();
		}
		// Even with zero delay the deal runs on the engine thread, never on the caller's.
		engineHandler.sendEmptyMessageDelayed(MSG_DEAL, 0);
	}

	/**
	 * Asks the engine to start a new round.
	 */
	public void newRound() {
		engineHandler.sendEmptyMessageDelayed(MSG_NEW_ROUND, 0);
	}

	/**
	 * Stops deferring messages. Restores a saved game if one is pending, otherwise
	 * delivers the deferred message.
	 */
	public synchronized void resume() {
		messagesDeferred = false;
		// A pending saved game takes precedence; any deferred message stays stored and is not
		// sent.
		if (resumePending) {
			resumePending = false;
			loadGame();
		} else if (pendingMessage != null) {
			pendingMessage.sendToTarget();
			pendingMessage = null;
		}
	}

	/**
	 * Ends the engine thread; the activity calls this when it is destroyed.
	 */
	public void destroy() {
		engineThread.quit();
	}

	/**
	 * Schedules the next step of the game:<br>
	 * 1. A trick is complete and its card was just placed: clear the table<br>
	 * 2. The round is over: show the scoreboard<br>
	 * 3. Human's turn: move the spotlight and prompt the human player<br>
	 * 4. AI's turn: show the spotlight and ask AI engine for next move
	 */
	private void scheduleNextTurn() {
		// Order matters. A just-completed trick, the round's last one too, is cleared before the
		// round-over step; in the first trick there is nothing to clear.
		if (!gameRound.isFirstTrick() &&
				gameRound.isTrickEmpty() &&
				!animationDone) {
			// The table clear uses a fixed 500 ms, not turnDelay, so it is independent of the
			// speed setting.
			mainHandler.sendEmptyMessageDelayed(
					MSG_CLEAR_TABLE, 500);
			return;
		}
		
		if (gameRound.isRoundOver()) {
			spotlight.c(false);  // Hide spotlight for calculation prompt
			mainHandler.sendEmptyMessageDelayed(
					MSG_ROUND_OVER, turnDelay);
			return;
		}

		int nextPlayerIndex = gameRound.getCurrentPlayer();
		// The spotlight is moved for every seat. For the human seat it is only shown later, in
		// promptTurn().
		spotlight.a(seatX[nextPlayerIndex], seatY[nextPlayerIndex]);
		if (nextPlayerIndex == 0) {
			mainHandler.sendEmptyMessageDelayed(
					MSG_HUMAN_TURN, turnDelay);
		} else {
			spotlight.c(true);
			// No delay here, because MSG_AI_PLAY subtracts AI thinking time from turnDelay itself.
			engineHandler.sendEmptyMessage(MSG_AI_PLAY);
		}
	}

	/**
	 * Prompts player seat 0 (human player) for cards to expose, or for a card to play,
	 * depending on game state
	 */
	private void promptTurn() {
		if (gameRound.isRoundStart()) { // Determine whether cards can be exposed
			HashSet<Integer> enabledCards = gameRound.getScoreCards(0);
			// With nothing to expose, the human seat exposes an empty set and AI exposing starts
			// without waiting for a click.
			if (enabledCards == null || enabledCards.isEmpty()) {
				gameRound.expose(null);
				humanHand.exposeCards(null);
				humanHand.setSingleSelect(true);
				engineHandler.sendEmptyMessage(MSG_AI_EXPOSE);
			} else {
				spotlight.c(true);
				humanHand.setSingleSelect(false);
				humanHand.updateSelection(gameRound.getScoreCards(0));
				showExposeButton();
			}
		} else {
			spotlight.c(true);
			humanHand.updateSelection(gameRound.getLegalPlays(0));
			playButton.setButtonEnabled(isSelectionValid());
			showPlayButton();
		}
		// Set in every branch, including the automatic no-expose branch.
		awaitingInput = true;
	}

	/**
	 * Shows and enables the expose button.
	 */
	private void showExposeButton() {
		exposeButton.setButtonEnabled(true);
		exposeButton.c(true);
		scene.a((b_2.c) exposeButton);
	}

	/**
	 * Hides and disables the expose button.
	 */
	private void hideExposeButton() {
		exposeButton.setButtonEnabled(false);
		exposeButton.c(false);
		scene.b((b_2.c) exposeButton);
	}

	/**
	 * Shows the play button.
	 */
	private void showPlayButton() {
		playButton.c(true);
		scene.a((b_2.c) playButton);
	}

	/**
	 * Hides and disables the play button.
	 */
	private void hidePlayButton() {
		playButton.setButtonEnabled(false);
		playButton.c(false);
		scene.b((b_2.c) playButton);
	}

	/**
	 * Game scoreboard creation. Instantiates game scoreboard object
	 * with graphic and font resource data.
	 *
	 * @param appContext Context passed to the scoreboard
	 * @param loader Resource manager of application
	 */
	private void createScoreboard(Context appContext, ResourceManager loader) {
		GameResources gameResources = new GameResources();
		gameResources.scoreButtonRegion = loader.loadTiledTextureRegionFromResource(
				R.drawable.scoresheetbutton, 2);
		gameResources.historyButtonRegion = loader.loadTiledTextureRegionFromResource(
				R.drawable.breakdownbutton, 2);
		gameResources.prevButtonRegion = loader.loadTiledTextureRegionFromResource(
				R.drawable.upbutton, 3);
		gameResources.nextButtonRegion = loader.loadTiledTextureRegionFromResource(
				R.drawable.downbutton, 3);
		gameResources.newGameButtonRegion = loader.loadTiledTextureRegionFromResource(
				R.drawable.newgamebutton, 2);
		gameResources.nextRoundButtonRegion = loader.loadTiledTextureRegionFromResource(
				R.drawable.nextroundbutton, 2);
		gameResources.backgroundRegion = loader.loadTextureRegionFromResource(R.drawable.frame);
		gameResources.titleFont = loader.loadFont(32, Color.WHITE);
		gameResources.defaultFont = loader.loadFont(32, Color.WHITE);
		gameResources.labelFont = loader.loadFont(28, Color.WHITE);
		gameResources.alternateFont = loader.loadFont(28, Color.WHITE, 1);
		gameResources.numberFont = loader.loadFont(28, Color.YELLOW, 2);
		gameResources.cardRegions = loader.getModernCardTextureRegionMap();
		gameResources.cardHighlightRegion = loader.getExposedTextureRegion();
		gameResources.winnerMarkerRegion = loader.loadTextureRegionFromResource(R.drawable.star);
		gameResources.loserMarkerRegion = loader.loadTextureRegionFromResource(R.drawable.pig);
		gameResources.buttonSound = loader.loadSound("buttonclick.ogg");
		scoreboard = new ScoreBoardScene(appContext, gameResources) {
			@Override
			public void onNewGame() {
				B();
				eventTracker.logEvent("Scoreboard_NewGame");
				GongZhuGameServer.this.newRound();
			}
			@Override
			public void onNextRound() {
				// Next round reuses the new-game path, so both send MSG_NEW_ROUND and track the
				// same event.
				onNewGame();
			}
		};
	}

	/**
	 * Refresh the scoreboard with new score data
	 */
	private void refreshScoreboard() {
		int winner;
		int loser;
		if (gameRound.isRestartPending()) {
			winner = gameRound.getHighestScorer();
			loser = gameRound.getLowestScorer();
		} else {
			// -1 marks that no winner or loser is highlighted while the game continues.
			winner = -1;
			loser = -1;
		}

		scoreboard.showRoundResult(
				gameRound.getRoundScores(),
				gameRound.getTotalScores(),
				gameRound.getWonCards(),
				gameRound.getExposedCards(),
				winner, loser);
		scene.a(scoreboard, false, true, true);
	}

	/**
	 * Configure game rules based on parameter.
	 * @param difficultyId Difficulty ID
	 */
	private void configureRules(int difficultyId) {
		difficulty = difficultyId;
		// Any nonzero difficulty uses the hard scoring.
		if (difficultyId != 0) {
			gameRound.setPlayers(0, 3, 6, 3);
		} else {
			gameRound.setPlayers(0, 1, 5, 1);
		}
	}

	/**
	 * Check if game is in progress
	 * @return True if game is in progress, false otherwise
	 */
	public boolean isGameInProgress() {
		return gameInProgress;
	}

	/**
	 * Save current game state onto file system.
	 */
	public void saveGame() {
		byte[] data = gameRound.serialize();
		// When there is nothing to serialize, any existing save file is left as it is.
		if (data == null) {
			return;
		}

		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces an existing save file rather than appending to it.
			fos = context.openFileOutput(
					SAVE_FILE_NAME, Context.MODE_PRIVATE);
			fos.write(data);
		} catch (IOException exception) {
			Log.e(LOG_TAG, exception.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException exception) {
				Log.e(LOG_TAG, exception.getMessage());
			}
		}
	}

	/**
	 * Restores the saved game state and deletes the save file.
	 */
	private void loadGame() {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(SAVE_FILE_NAME);
			// The buffer is sized to the whole file. An empty file returns here, and the finally
			// block still deletes it.
			byte[] data = new byte[fis.available()];
			if (fis.read(data) <= 0) {
				return;
			}

			gameRound.deserialize(data);
			gameInProgress = true;
			// A game saved between rounds only reopens the scoreboard; hands and table are not
			// rebuilt.
			if (gameRound.isRoundOver()) {
				refreshScoreboard();
				return;
			}

			// Animations are off so restored cards appear in place instead of being dealt or
			// moved.
			for (CardHand hand : hands) {
				hand.setInteractive(false);
			}

			// Update human cards
			int[] cards = new int[gameRound.getHand(0).size()];
			int size = cards.length;
			for (int i = 0; i < size; ++i) {
				cards[i] = gameRound.getHand(0).get(i);
			}
			ArrayList<Integer> trickCards = gameRound.getCurrentTrick();
			int playerTurn = gameRound.getCurrentPlayer();
			// Put the cards of the current trick back on the table
			for (int i = trickCards.size() - 1; i >= 0; --i) {
				CardSprite card = new CardSprite(0, 0, cardTextures.get(trickCards.get(i)), shadowTexture);
				tableLayer.placeCard((playerTurn - trickCards.size() + i + 4) % 4, card, 0, 0, false);
			}

			humanHand.setCards(scene, cards);
			humanHand.exposeCards(gameRound.getExposedCardsInHand(0));
			// Update AI cards
			AiHand[] aiHands = {aiHand1, aiHand2, aiHand3};
			for (int i = 0; i < 3; ++i) {
				aiHands[i].reset(gameRound.getHand(i + 1).size());
				aiHands[i].exposeCards(gameRound.getExposedCardsInHand(i + 1));
			}

			for (CardHand hand : hands) {
				hand.setInteractive(true);
			}

			// In the expose phase the human hand is left out of play mode so promptTurn() can
			// offer exposing.
			if (!gameRound.isRoundStart()) {
				humanHand.setSingleSelect(true);
			}
			if (gameRound.getCurrentPlayer() != 0) {
				scheduleNextTurn();
			} else {
				promptTurn();
			}
		} catch (IOException exception) {
			Log.e(LOG_TAG, exception.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				// The save file is deleted whether or not restoring succeeded, so a saved game is
				// read at most once.
				context.deleteFile(SAVE_FILE_NAME);
			} catch (IOException exception) {
				Log.e(LOG_TAG, exception.getMessage());
			}
		}
	}

	/**
	 * Defers all incoming messages until {@link #resume()} is called.
	 */
	public void deferMessages() {
		messagesDeferred = true;
	}

	/**
	 * Update game engine speed.
	 * @param newSpeed Speed ID as defined in {@link GameSettings}
	 */
	public void setSpeed(int newSpeed) {
		// Speed 0 gives 750 ms, 1 gives 500 ms, and any other value gives 350 ms.
		switch (newSpeed) {
		case 0:
			turnDelay = 750;
			break;
		case 1:
			turnDelay = 500;
			break;
		default:
			turnDelay = 350;
		}
	}

	/**
	 * Updates engine settings based on settings stored in settings data object.
	 */
	public void applySettings() {
		if (difficulty != settings.gameDifficulty) {
			difficulty = settings.gameDifficulty;
			// A difficulty change uses other scoring, so the running game is no longer reported as
			// in progress.
			gameInProgress = false;
			configureRules(difficulty);
		}
		setSpeed(settings.gameSpeed);
	}
	
	/**
	 * Shows the instructions scene; its OK button turns instructions off and prompts the turn.
	 * @param loader Resource manager of application
	 */
	private void showInstructions(final ResourceManager loader) {
		final b_2 screen = new b_2();
		screen.a(false);
		screen.k();
		screen.b(true);
		
		org.anddev.andengine.entity.e.b background = new org.anddev.andengine.entity.e.b(0, 0,
				loader.loadTextureRegionFromResource(R.drawable.roundedrectangle));
		background.d(screenWidth * 0.9f, screenHeight * 0.8f);
		EntityLayout.alignHorizontally(background, 0,
				screenWidth, c.CENTER);
		EntityLayout.centerVertically(background, 0, screenHeight);
		
		// The layout has 2.5% vertical padding and 10% horizontal padding. Six equal rows hold the
		// header, four instruction lines and the OK button. A 400 px tall box gives rows of (400 -
		// 20) / 6, about 63 px.
		float padding = background.m_() * 0.025f;
		float hPad = background.d() * 0.1f;
		
		float contentBlurbHeight = (background.m_() - padding * 2) / 6;
		
		float headerY = padding;
		float contentY1 = headerY + contentBlurbHeight;
		float contentY2 = contentY1 + contentBlurbHeight;
		float contentY3 = contentY2 + contentBlurbHeight;
		float contentY4 = contentY3 + contentBlurbHeight;
		
		float width = background.d() - hPad * 2;
		EntityLayout.addAlignedText(background,
				context.getString(R.string.instruction), loader.loadFont(30, Color.YELLOW),
				contentBlurbHeight, width, hPad, headerY, c.CENTER);
		EntityLayout.addAlignedText(background,
				context.getString(R.string.instruction_1), loader.loadFont(30, Color.YELLOW),
				contentBlurbHeight, width, hPad, contentY1, c.LEFT);
		EntityLayout.addAlignedText(background,
				context.getString(R.string.instruction_2), loader.loadFont(30, Color.YELLOW),
				contentBlurbHeight, width, hPad, contentY2, c.LEFT);
		EntityLayout.addAlignedText(background,
				context.getString(R.string.instruction_3), loader.loadFont(30, Color.YELLOW),
				contentBlurbHeight, width, hPad, contentY3, c.LEFT);
		EntityLayout.addAlignedText(background,
				context.getString(R.string.instruction_4), loader.loadFont(30, Color.YELLOW),
				contentBlurbHeight, width, hPad, contentY4, c.LEFT);
		
		ActionButton okButton = new ActionButton(0, 0,
				loader.loadTiledTextureRegionFromResource(R.drawable.okbutton, 2),
				loader.loadSound("buttonclick.ogg")) {
			@Override
			public void onRelease() {
				screen.B();
				// After one confirmation, instructions stay off and the choice is saved to
				// preferences.
				settings.instructionEnabled = false;
				settings.save(context);
				promptTurn();
			}
			@Override
			public void onPress() {
			}
		};
		EntityLayout.alignHorizontally(okButton, hPad, width, c.CENTER);
		EntityLayout.centerVertically(okButton, contentY4 + contentBlurbHeight, contentBlurbHeight);
		
		background.c(okButton);
		screen.c(background);
		screen.a((b_2.c) okButton);
		resourceLoader.loadResources();
		
		scene.a(screen, false, true, true);
	}

	@Override
	public boolean a(b_2 pScene,
			org.anddev.andengine.d.a.a_2 pSceneTouchEvent) {
		// Scene touches are not handled here; this always returns false.
		return false;
	}

}
