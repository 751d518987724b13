package com.zalveto.games.gongzhu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import gongzhuEngine.GongZhuEngine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.BaseSprite;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.util.HorizontalAlign;

/**
 * <pre>
 * 
 * The typical game sequence like the following:
 * 
 * 
 * START
 *   |--> Hand 1
 *   |      |--> TRICK 1
 *   |      |--> TRICK 2
 *   |      |..........
 *   |      |--> TRICK N
 *   |--> Hand 2
 *   |      |--> TRICK 1
 *   |      |--> TRICK 2
 *   |      |..........
 *   |      |--> TRICK N
 *   |--> Hand 3
 *   |      |--> TRICK 1
 *   |      |--> TRICK 2
 *   |      |..........
 *   |      |--> TRICK N
 *   |--> Hand N
 *   |      |--> TRICK 1
 *   |      |--> TRICK 2
 *   |      |..........
 *   |      |--> TRICK N
 * END
 * 
 * </pre>
 */
public class GameServer implements Scene.IOnSceneTouchListener, Handler.Callback {

	//-----------------------------------------------------------
	// STATIC VARIABLES
	//-----------------------------------------------------------
	
	private static final long DURATION_BEFORE_CLEAR = 500;
	private static final int MSG_START = 0;
	private static final int MSG_HUMAN  = 1;
	private static final int MSG_PLAY  = 2;
	private static final int MSG_CLEAR = 3;
	private static final int MSG_SCORE = 4;
	private static final int MSG_EXPOSE = 5;
	private static final int MSG_INSTRUCTIONS = 6;
	private static final int MSG_ENGINE_START_GAME = 10;
	private static final int MSG_ENGINE_PLAY = 11;
	private static final int MSG_ENGINE_EXPOSE = 12;
	private static final int MSG_ENGINE_START_ROUND = 13;
	private static String GAMESTATE_FILENAME = "game_state";
	private static String TAG = "GongZhu GameServer";
	
	//-----------------------------------------------------------
	// VARIABLES
	//-----------------------------------------------------------

	private GoogleAnalyticsTracker mTracker;
	private ResourceManager mResourceManager;
	private Context mContext;
	
	private Message mPausedMessage;
	private Sound mDrawCard, mPlaceCard, mDropCard, mTakeTrick;
	// Animal sound
	private Sound mPig, mSheep, mTransformer, mImpact;
	
	//-----------------------------------------------------------
	// Handler
	//-----------------------------------------------------------
	private Handler mMainMessageHandler;
	
	//-----------------------------------------------------------
	// Gong Zhu Engine
	//-----------------------------------------------------------
	private GongZhuEngine mGameEngine = new GongZhuEngine();
	private HandlerThread mGameEngineThread;
	private Handler mGameEngineMessageHandler;
	
	//-----------------------------------------------------------
	// Scenes 
	//-----------------------------------------------------------
	private Scene mGameScene;
	private int mScreenWidth, mScreenHeight;
	
	//-----------------------------------------------------------
	// ScoreBoardScene
	//-----------------------------------------------------------
	private ScoreBoardScene mScoreBoardScene;
	
	//-----------------------------------------------------------
	// Card Sprites
	//-----------------------------------------------------------
	private HashMap<Integer, TextureRegion> mCardTextureRegionMap;
	private TextureRegion mBackTextureRegion, mShadowTextureRegion,
						  mExposedTextureRegion;
	
	//-----------------------------------------------------------
	// Human, Computer players
	//-----------------------------------------------------------
	private HumanPlayer mPlayer1;
	private ComputerPlayer mPlayer2, mPlayer3, mPlayer4;
	
	private BasePlayer mPlayers[] = new BasePlayer[4];
	private float mTurnIndicatorX[] = new float[4];
	private float mTurnIndicatorY[] = new float[4];
	private Sprite mTurnIndicator;
	
	//-----------------------------------------------------------
	// EXPOSE BUTTON, PLAY BUTTON
	//-----------------------------------------------------------
	private Button mExposeButton, mPlayButton;
	private boolean mIsHumanTurn = false;
	
	//-----------------------------------------------------------
	// Table
	//-----------------------------------------------------------
	private GameTable mGameTable;
	private boolean mIsTableCleared = true;
	private GameSetting mSetting;
	
	// Statistics
	private GameStatistics mGameStatistics;
	
	//-----------------------------------------------------------
	// Pause/Resume
	//-----------------------------------------------------------
	private boolean mIsPaused = false;
	
	//-----------------------------------------------------------
	// Game speed
	//-----------------------------------------------------------
	private long mGameSpeed = DURATION_BEFORE_CLEAR;
	
	//-----------------------------------------------------------
	// Difficulty level
	//-----------------------------------------------------------
	private int mDifficulty;
	
	//-----------------------------------------------------------
	// Resume game
	//-----------------------------------------------------------
	private boolean canResume = false;
	private boolean shouldResumeFromFile = false;
	
	//-----------------------------------------------------------
	// CONSTRUCTOR
	//-----------------------------------------------------------
	public GameServer(Context pContext, GoogleAnalyticsTracker pTracker,
					  int pScreenWidth, int pScreenHeight,
					  ResourceManager pResourceManager,
					  Scene pScene,
					  GameSetting pSetting) {
		mContext = pContext;
		mTracker = pTracker;
		mResourceManager = pResourceManager;
		
		// Set game speed
		setGameSpeed(pSetting.GameSpeed);
		
		setPlayers(pSetting.GameDifficulty);
		
		// Create main event loop handler
		mMainMessageHandler = new Handler(this);
		
		// Create game Engine thread/and message Handler
		mGameEngineThread = new HandlerThread("Game Engine Thread");
		mGameEngineThread.start();
		// Both handlers use this object as their callback, so handleMessage runs on two threads.
		// MSG_ENGINE_* messages go to this handler and run on the engine thread; all others go to
		// mMainMessageHandler, which is bound to the looper of the thread running the constructor.
		mGameEngineMessageHandler = new Handler(mGameEngineThread.getLooper(), this);
		
		mScreenWidth = pScreenWidth;
		mScreenHeight = pScreenHeight;
		
		mCardTextureRegionMap = pResourceManager.getCardTextureRegionMap();
		mBackTextureRegion = pResourceManager.getBackTextureRegion();
		mShadowTextureRegion = pResourceManager.getShadowTextureRegion();
		mExposedTextureRegion = pResourceManager.getExposedTextureRegion();
		
		mGameScene = pScene;
		
		//-----------------------------------------------------------
		// Create turn indicator
		//-----------------------------------------------------------
		mTurnIndicator = pResourceManager.loadSprite(R.drawable.spotlight);
		mTurnIndicator.setVisible(false);
		// Everything attach to GAME LAYER
		mGameScene.getChild(GameScene.LAYER_GAME).attachChild(mTurnIndicator);
		
		//-----------------------------------------------------------
		// Settings
		//-----------------------------------------------------------
		mSetting = pSetting;
		
		//-----------------------------------------------------------
		// Positions for the turn indicator
		//-----------------------------------------------------------
		mTurnIndicatorX[0] = (pScreenWidth - mTurnIndicator.getWidth()) / 2;
		// Indicator positions are indexed by seat: 0 bottom centre, 1 right edge, 2 top centre, 3
		// left edge. The sprite is pushed partly off screen. For a 200x200 sprite on 800x480, seat
		// 0 sits at (300, 346.7), with a third of it below the bottom edge.
		mTurnIndicatorY[0] = pScreenHeight - (mTurnIndicator.getHeight() / 1.5f);
		
		// Half the sprite lies past the right edge. Seat 3 mirrors this on the left, and seat 2
		// has a third above the top.
		mTurnIndicatorX[1] = pScreenWidth - (mTurnIndicator.getWidth() / 2);
		mTurnIndicatorY[1] = (pScreenHeight - mTurnIndicator.getHeight()) / 2;
		
		mTurnIndicatorX[2] = (pScreenWidth - mTurnIndicator.getWidth()) / 2;
		mTurnIndicatorY[2] = -(mTurnIndicator.getHeight() / 3f);
		
		mTurnIndicatorX[3] = -(mTurnIndicator.getWidth() / 2);
		mTurnIndicatorY[3] = (pScreenHeight - mTurnIndicator.getHeight()) / 2;

		//-----------------------------------------------------------
		// Statistics
		//-----------------------------------------------------------
		mGameStatistics = new GameStatistics(mContext);
		mGameStatistics.Load();
		
		//-----------------------------------------------------------
		// Table
		//-----------------------------------------------------------
		mGameTable = new GameTable(pScreenWidth, pScreenHeight,
								   mBackTextureRegion.getWidth(),
								   mBackTextureRegion.getHeight());
		mGameScene.getChild(GameScene.LAYER_GAME).attachChild(mGameTable);
		
		//-----------------------------------------------------------
		// EXPOSE CARDS BUTTON / PLAY BUTTON
		//-----------------------------------------------------------
		mExposeButton = new Button(
				mScreenWidth * 0.67f, mScreenHeight * 0.37f,
				pResourceManager.loadTiledTextureRegionFromResource(R.drawable.exposebutton, 2),
				pResourceManager.loadSound("buttonclick.ogg")) {
			@Override
			public void onTouchUp() {
				onHumanExpose();
			}
			@Override
			public void onTouchDown(){}
		};
		mExposeButton.setVisible(false);
		pScene.getChild(GameScene.LAYER_GAME).attachChild(mExposeButton);

		mPlayButton = new Button(
				mScreenWidth * 0.67f, mScreenHeight * 0.37f,
				pResourceManager.loadTiledTextureRegionFromResource(R.drawable.playbutton, 3),
				pResourceManager.loadSound("buttonclick.ogg")) {
			@Override
			public void onTouchUp() {
				onHumanCardPlayed();
			}	
			@Override
			public void onTouchDown(){}
		};
		mPlayButton.setEnabled(false);
		mPlayButton.setVisible(false);
		pScene.getChild(GameScene.LAYER_GAME).attachChild(mPlayButton);
		
		// Create players
		initPlayers();
		
		loadSound(pResourceManager);
		loadScoreBoardScene(mContext, pResourceManager);
		
		// if "game_state" file exist, then enabled can resume
		String[] files = mContext.fileList();
		// A saved state file makes the game resumable. It is read on the next resumeGame unless
		// startNewGame runs first.
		for (String file : files) {
			if (file.equals(GAMESTATE_FILENAME)) {
				canResume = true;
				shouldResumeFromFile = true;
			}
		}
	}
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		// Returning false leaves scene touches unhandled here. Cards and buttons receive touches
		// through their registered touch areas.
		return false;
	}
	
	//-----------------------------------------------------------
	// startNewGame()
	//-----------------------------------------------------------
	public synchronized void startNewGame() {
		mIsPaused = false;
		// A message held from the game that was left belongs to no game now.
		mPausedMessage = null;
		// The saved file is then ignored on resume, though it is not deleted here.
		shouldResumeFromFile = false;	// new game no need to resume
		
		// If the GAME Scene has a child scene then go back to main game scene
		if (mGameScene.hasChildScene())
			mGameScene.getChildScene().back();
		
		// Send start new game engine message to handler's queue
		mGameEngineMessageHandler.sendEmptyMessageDelayed(MSG_ENGINE_START_GAME, 0);
	}
	
	public void startNewRound() {
		// Send start new round message to handler's queue
		mGameEngineMessageHandler.sendEmptyMessageDelayed(MSG_ENGINE_START_ROUND, 0);
	}
	
	//-----------------------------------------------------------
	// onHumanTurn()
	//-----------------------------------------------------------
	private void onHumanTurn() {
		if (mGameEngine.isExposePhase()) {
			// Show expose button
			HashSet<Integer> exposableCards = mGameEngine.getExposableCards(0);
			// With nothing to expose, the human is skipped. An empty exposure is recorded and the
			// computers' exposures are requested at once, without showing the expose button.
			if (exposableCards == null || exposableCards.isEmpty()) {
				mGameEngine.exposeCards(null);
				mPlayer1.exposeCards(null);
				mPlayer1.setLimitSelection(true);
				mGameEngineMessageHandler.sendEmptyMessage(MSG_ENGINE_EXPOSE);
			}
			else {
				// Allow human player player to select any cards they want to expose
				mPlayer1.setLimitSelection(false);
				mPlayer1.enableCards(mGameEngine.getExposableCards(0));
				showExposeButton();
			}
		}
		else {
			// Set playable cards and make sure selection is valid
			mPlayer1.enableCards(mGameEngine.getPlayableCards(0));
			// The play button starts enabled only if the current selection is already a legal
			// single-card play.
			mPlayButton.setEnabled(isCardSelectionValid());
			showButton();
		}
		mIsHumanTurn = true;
	}
	
	//-----------------------------------------------------------
	// onHumanExpose()
	//-----------------------------------------------------------
	private void onHumanExpose () {
		int selectedCards[] = mPlayer1.getSelectedCards();
		
		ArrayList<Integer> cards = new ArrayList<Integer>();
		for (int card:selectedCards) {
			cards.add(card);
		}
		
		// Expose player selection and update player's hand
		mGameEngine.exposeCards(cards);
		mPlayer1.exposeCards(cards);
		mPlayer1.enableAllCards();
		mPlayer1.setLimitSelection(true);
		hideExposeButton();
		mIsHumanTurn = false;
		mGameEngineMessageHandler.sendEmptyMessage(MSG_ENGINE_EXPOSE);
	}
	
	//-----------------------------------------------------------
	// onHumanCardPlayed()
	//-----------------------------------------------------------
	private void onHumanCardPlayed () {
		int selectedCards[] = mPlayer1.getSelectedCards();
		// Anything other than exactly one selected card is ignored, and the turn stays with the
		// human.
		if ((selectedCards != null) && (1 == selectedCards.length)) {
			final int selectedCard = selectedCards[0];
			mGameEngine.play(selectedCard);
			hideButton();
			mPlayer1.enableAllCards();
			playCard(0, selectedCard);
			// Clearing the flag stops selection changes from re-enabling the play button until the
			// next human turn.
			mIsHumanTurn = false;
		}
	}
	
	//-----------------------------------------------------------
	// handleMessage()
	//-----------------------------------------------------------
	@Override
	public synchronized boolean handleMessage(Message pMessage) {
		// Check if game is paused. Both threads come here, and resumeGame() and startNewGame()
		// take the same lock, so a held message is neither lost nor left behind.
		if (mIsPaused) {
			// The looper recycles a message once handleMessage returns, so a copy is kept. Only
			// the last message that arrives while paused is held, because each new one replaces
			// the previous copy.
			mPausedMessage = Message.obtain(pMessage);
			return true;
		}
		else {
			switch (pMessage.what) {
				// MSG_START message is posted after the game engine has started
				// a new game or a new round.
				case MSG_START:
					// Remove queued MSG_HUMAN message so we don't make the human move
					// prematurely while it's the computers player's turn to move.
					mMainMessageHandler.removeMessages(MSG_HUMAN);
					
					// Clear any scheduled table clear or score messages
					mMainMessageHandler.removeMessages(MSG_PLAY);
					// Delayed messages left from the previous round are removed, so a late play,
					// clear, score, expose or instruction message cannot act on the newly dealt
					// hands.
					mMainMessageHandler.removeMessages(MSG_CLEAR);
					mMainMessageHandler.removeMessages(MSG_SCORE);
					mMainMessageHandler.removeMessages(MSG_EXPOSE);
					mMainMessageHandler.removeMessages(MSG_INSTRUCTIONS);
					
					// From here on a game in progress counts as resumable.
					canResume = true;
					
					// Deal cards
					int hand[] = new int[mGameEngine.getHand(0).size()];
					for (int i = 0, c = hand.length; i < c ; ++i) {
						hand[i] = mGameEngine.getHand(0).get(i);
					}
					
					mPlayer1.assignHand(mGameScene, hand);
					// Computer hands are always shown as 13 face-down cards at the start of a
					// round. The count is not read from the engine here, unlike in
					// loadGameFromFile.
					mPlayer2.assignHand(13);
					mPlayer3.assignHand(13);
					mPlayer4.assignHand(13);
					
					play();
					break;
				
				// Player 1's (HUMAN) turn.
				case MSG_HUMAN:
					// if game instruction enable then show instructions else do human turn
					if (mSetting.GameInstruction) {
						// While GameInstruction is set, onHumanTurn is not called here. The
						// instruction scene's OK button clears the setting, saves it and then
						// starts the human turn itself.
						mMainMessageHandler.sendEmptyMessage(MSG_INSTRUCTIONS);
					}
					else {
						onHumanTurn();
					}
					break;
					
				// Play card
				case MSG_PLAY:
					// arg1 carries the seat and arg2 the card id, as built in MSG_ENGINE_PLAY.
					final int player = pMessage.arg1; 
					final int card = pMessage.arg2;
					
					playCard(player, card);
					break;
					
				// Clear table and update trick
				case MSG_CLEAR:
					// Update cards and handle next trick or round
					mGameScene.postRunnable(new Runnable() {
						@Override
						public void run() {
							if (ResourceManager.isSoundEnabled && mTakeTrick != null) {
								mTakeTrick.play();
							}
							
							// Remove cards from the table after trick is won
							int currentPlayer = mGameEngine.getCurrentPlayer();
							mGameTable.win(currentPlayer);
							mIsTableCleared = true;
							
							// Handle next trick or round
							play();
						}
					});
					break;
					
				case MSG_EXPOSE: {
					// obj is the map built in MSG_ENGINE_EXPOSE, keyed by seats 1 to 3. Each key
					// indexes mPlayers directly.
					HashMap<Integer, ArrayList<Integer>> allPlayerCards = 
						(HashMap<Integer, ArrayList<Integer>>)pMessage.obj;
					Set<Map.Entry<Integer, ArrayList<Integer>>> entries = 
						allPlayerCards.entrySet();
					
					for (Map.Entry<Integer, ArrayList<Integer>> entry:entries) {
						BasePlayer basePlayer = mPlayers[entry.getKey()];
						basePlayer.exposeCards(entry.getValue());
					}
					
					play();
					break;
				}
					
				// Show scores
				case MSG_SCORE:
					mGameScene.postRunnable(new Runnable() {
						@Override
						public void run() {
							// update statistics if winner or loser
							if (mGameEngine.isGameFinished()) {
								// Statistics are counted only when the whole game ends, not after
								// every round, and before the scoreboard is shown.
								updateGameStatistics();
							}
							// show score scene						
							showScoreBoard();
						}
					});
					break;
					
				// Show instructions
				case MSG_INSTRUCTIONS:
					showInstructions(mResourceManager);
					break;
					
				//-----------------------------------------------------------
				// GONGZHU ENGINE MESSAGES
				//-----------------------------------------------------------
				case MSG_ENGINE_PLAY:
					// uptimeMillis counts wall-clock time, so time the thread spends blocked or
					// descheduled while thinking is subtracted too.
					long startTime = SystemClock.uptimeMillis();
					// Let the game Engine make a play
					final int playerNumber = mGameEngine.getCurrentPlayer();
					final int chosenCardId = mGameEngine.play();
					
					// Time it took game engine to make its move
					long elapseTime = SystemClock.uptimeMillis() - startTime;
					// Engine thinking time is subtracted, so each computer move shows about
					// mGameSpeed after it was requested. At speed 500, 120 ms of thinking leaves a
					// 380 ms delay. An engine slower than the speed gets no delay at all.
					long delayTime = mGameSpeed - elapseTime;
					if (delayTime < 0)
						delayTime = 0;
						
					// Send play message once the game speed delay has passed.
					mMainMessageHandler.sendMessageDelayed(
						Message.obtain(mMainMessageHandler, MSG_PLAY, playerNumber, chosenCardId), delayTime);
					break;
					
				// Expose cards
				case MSG_ENGINE_EXPOSE: {
					HashMap<Integer, ArrayList<Integer>> allPlayerCards = new HashMap<Integer, ArrayList<Integer>>();
					
					// Players 2-4
					for (int i = 1 ; i < 4; ++i) {
						// Get player's 2-4 exposed cards
						ArrayList<Integer> exposedCards =
							mGameEngine.exposeCards(); 
						// Keys 1 to 3 are seat indexes into mPlayers. The human's exposure at seat
						// 0 is given to the engine separately, in onHumanTurn or onHumanExpose.
						allPlayerCards.put(i, exposedCards);
					}
					
					// send message to update the expose
					mMainMessageHandler.sendMessage(
						Message.obtain(mMainMessageHandler, MSG_EXPOSE, allPlayerCards));
					break;
				}
					
				case MSG_ENGINE_START_ROUND:
					mGameEngine.startNewRound();
					mMainMessageHandler.sendEmptyMessage(MSG_START);
					break;
					
				case MSG_ENGINE_START_GAME:
					// Ask game engine to start a new game.
					mGameEngine.startNewGame();
					mMainMessageHandler.sendEmptyMessage(MSG_START);
					break;
					
				default:
					// Any unknown message id throws an AssertionFailedError.
					Assert.fail();
			}
		}
		
		return true;
	}
	
	//-----------------------------------------------------------
	// onAppBrainLaunched()
	//-----------------------------------------------------------
	public void onAppBrainLaunched() {
	}
	
	//-----------------------------------------------------------
	// playCard()
	//-----------------------------------------------------------
	private void playCard(final int pPlayer, final int pCard) {
		mIsTableCleared = false;
		
		// Let the player being played by the game engine take
		// its turn to play
		BasePlayer player = mPlayers[pPlayer];
		final BaseSprite s = player.playCard(pCard);
		
		// If this is the human player, unregister the card
		// from being a touch area to prevent further touches events
		// from occurring.
		if (pPlayer == 0) {
			// Once the card leaves the hand, touches on it are no longer delivered to it.
			mGameScene.unregisterTouchArea(s);
		}
		
		// Detach card from player's hand and attach to game table
		final float cardPos[] = s.convertLocalToSceneCoordinates(0, 0);

		// Scene graph changes go through postRunnable so they happen on the engine's update
		// thread. cardPos was read beforehand, while the sprite was still in the hand, so the card
		// lands on the table where it left the hand. play() below runs without waiting for this
		// runnable.
		mGameScene.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (ResourceManager.isSoundEnabled && mPlaceCard != null) {
					mPlaceCard.play();
				}
				player.detachChild(s);
				playAnimalSoundEffect(pCard);
				mGameTable.put(pPlayer, s, cardPos[0], cardPos[1], true);
			}
		});
	
		// Start player sequence.
		play();
	}
	
	//-----------------------------------------------------------
	// updateGameStatistics()
	//-----------------------------------------------------------
	private void updateGameStatistics() {
		GameStatistics.Statistics stats;
		
		// Difficulty 0 counts as easy and any other value as hard, the same split setPlayers uses.
		if (mSetting.GameDifficulty == GameSettingDifficulty.EASY) 
			stats = mGameStatistics.getEasyStatistics();
		else 
			stats = mGameStatistics.getHardStatistics();
		
		stats.increaseGamesPlayed();
		// Seat 0 is the human, so only a human win counts as a game won.
		if (mGameEngine.getWinner() == 0) {
			stats.increaseGamesWon();
		}
		
		mGameStatistics.Save();
	}
	
	private void playAnimalSoundEffect(int pCard) {
		if (pCard == GongZhuEngine.PIG) {
			if (ResourceManager.isSoundEnabled && mPig != null) {
				mPig.play();
			}
		}
		else if (pCard == GongZhuEngine.SHEEP) {
			if (ResourceManager.isSoundEnabled && mSheep != null) {
				mSheep.play();
			}
		}
		else if (pCard == GongZhuEngine.TEN_OF_CLUBS) {
			if (ResourceManager.isSoundEnabled && mTransformer != null) {
				mTransformer.play();
			}
		}
	}
	
	//-----------------------------------------------------------
	// loadSound()
	//-----------------------------------------------------------
	private void loadSound (ResourceManager pResourceManager) {
		/*
		//  GONGZHU GAME-LEVEL SOUND
		//	--------------------------------------------
		drawcard.ogg
		placecard.ogg
		carddrop.ogg
		taketrick.ogg
		pig.ogg
		sheep.ogg
		transformer.ogg
		impact.ogg
		*/
		mDrawCard = pResourceManager.loadSound("drawcard.ogg");
		mPlaceCard = pResourceManager.loadSound("placecard.ogg");
		mDropCard = pResourceManager.loadSound("carddrop.ogg");
		mTakeTrick = pResourceManager.loadSound("taketrick.ogg");
		mPig = pResourceManager.loadSound("pig.ogg");
		mSheep = pResourceManager.loadSound("sheep.ogg");
		mTransformer = pResourceManager.loadSound("transformer.ogg");
		mImpact = pResourceManager.loadSound("impact.ogg");
	}
	
	//----------------------------------------------------------------------------
	// isCardSelectionValid()
	//----------------------------------------------------------------------------
	private boolean isCardSelectionValid() {
		boolean isValid = false;
		int selectedCards[] = mPlayer1.getSelectedCards();
		
		// Check if card selection is valid
		if ((selectedCards != null) && (selectedCards.length == 1)) {
			final int selectedCard = selectedCards[0];
			isValid = mGameEngine.isValidPlay(selectedCard);
		}
		
		return isValid;
	}
	
	//----------------------------------------------------------------------------
	// initPlayers()
	//----------------------------------------------------------------------------
	private void initPlayers() {
		int[] locations = new int [4];
		// Maps seat index to the location passed to each player: 0 to 0, 1 to 3, 2 to 2, 3 to 1.
		locations[1] = BasePlayer.POSITION_RIGHT;
		locations[2] = BasePlayer.POSITION_TOP;
		locations[3] = BasePlayer.POSITION_LEFT;
		
		// Create human player (player 1)
		mPlayer1 = new HumanPlayer(locations[0], 
								   mScreenWidth, mScreenHeight,
								   mBackTextureRegion,
								   mShadowTextureRegion,
								   mExposedTextureRegion,
								   mCardTextureRegionMap) {
			@Override
			public void onHandSortingRequested() {
			}
			
			@Override
			public void onCardSelectionChanged() {
				if (ResourceManager.isSoundEnabled && mDrawCard != null) {
					mDrawCard.play();
				}
				
				if (mGameEngine.isExposePhase() &&
					mExposeButton != null) {
					// Get the currently selected cards
					int[] cardList = this.getSelectedCards();
					// The button is enabled only if every selected card is exposable. With no card
					// selected it stays enabled, so the human can expose nothing.
					boolean isButtonEnabled = true;
					for (int card : cardList){
						// If any of the cards are not exposable then disable
						if(!mGameEngine.isCardExposable(card)) {
							isButtonEnabled = false;
						}
					}
					// Set enable on expose button
					mExposeButton.setEnabled(isButtonEnabled);
				}
				// Selection change during normal play
				else if (mIsHumanTurn) {
					// Outside exposure, the play button follows the selection only during the
					// human's turn.
					boolean shouldEnableButton = isCardSelectionValid();
					mPlayButton.setEnabled(shouldEnableButton);
				}
			}
		};
		mGameScene.getChild(GameScene.LAYER_GAME).attachChild(mPlayer1);
		
		//-----------------------------------------------------------
		// Create computer player (player 2-4)
		//-----------------------------------------------------------
		ComputerPlayer player = null;
		for (int i = 1; i < 4; ++i) {
			player = new ComputerPlayer(locations[i],
										mScreenWidth, mScreenHeight,
										mBackTextureRegion,
										mShadowTextureRegion,
										mCardTextureRegionMap);
	
			if (i == 1) 
				mPlayer2 = player;
			else if (i == 2) 
				mPlayer3 = player;
			else // i == 3
				mPlayer4 = player;
			
			mGameScene.getChild(GameScene.LAYER_GAME).attachChild(player);
		}
		
		//-----------------------------------------------------------
		// Store players into array by their position
		//-----------------------------------------------------------
		mPlayers[0] = mPlayer1; 
		mPlayers[1] = mPlayer2; 
		mPlayers[2] = mPlayer3; 
		mPlayers[3] = mPlayer4;
	}
	
	//-----------------------------------------------------------
	// resetGame()
	//-----------------------------------------------------------
	public void resetGame() {
		for (int i = 0; i < 4; ++i) {
			mPlayers[i].clear();
		}
		
		mGameTable.clear();
		
		mExposeButton.setVisible(false);
		mPlayButton.setVisible(false);
	}
	
	//-----------------------------------------------------------
	// play()
	//-----------------------------------------------------------
	private void play() {
		// Check if we won previous trick and are waiting
		// to clear table and update scores.
		if (!mGameEngine.isFirstTurn() && mGameEngine.isNewTrick() && !mIsTableCleared) {
			// A trick has just completed but its cards are still on the table. The table is
			// cleared after a fixed 500 ms, independent of the game speed. MSG_CLEAR sets
			// mIsTableCleared and calls play() again, which then falls through to the branch
			// below. The isFirstTurn check keeps this branch out of the first turn.
			mMainMessageHandler.sendEmptyMessageDelayed(MSG_CLEAR, DURATION_BEFORE_CLEAR);
		}
		else {
			// Check if the round is finished and if so show the scores.
			if (mGameEngine.isRoundFinished()) {
				mTurnIndicator.setVisible(false);
				mMainMessageHandler.sendEmptyMessageDelayed(MSG_SCORE, mGameSpeed);
			}
			else {
				int currentPlayer = mGameEngine.getCurrentPlayer();
				mTurnIndicator.setVisible(true);
				mTurnIndicator.setPosition(mTurnIndicatorX[currentPlayer],
										   mTurnIndicatorY[currentPlayer]);

				// Check if current player is the human player
				if (currentPlayer == 0) {
					mMainMessageHandler.sendEmptyMessageDelayed(MSG_HUMAN, mGameSpeed);
				}
				else {
					// Queue game engine play message
					mGameEngineMessageHandler.sendEmptyMessage(MSG_ENGINE_PLAY);
				}
			}
		}
	}
	
	//-----------------------------------------------------------
	// setPlayers()
	//-----------------------------------------------------------
	private void setPlayers(int pLevel){
		mDifficulty = pLevel;
		
		switch(pLevel){
		case GameSettingDifficulty.EASY:
			// Level 0 and every other level configure the engine differently. mDifficulty records
			// the level so reloadSettings can detect a change.
			mGameEngine.setPlayers(0, 1, 5, 1);
			break;
		default:
			mGameEngine.setPlayers(0, 3, 6, 3);
			break;
		}
	}
	
	//-----------------------------------------------------------
	// canResumeGame()
	//-----------------------------------------------------------
	public boolean canResumeGame() {
		// whether there is a game that can be resumed
		return canResume;
	}
	
	//-----------------------------------------------------------
	// saveGame()
	//-----------------------------------------------------------
	public void saveGame() {
		byte[] data = mGameEngine.saveGameState();
		// With no state from the engine, nothing is written and any earlier file stays.
		// MODE_PRIVATE replaces an existing file.
		if (data != null) {
			FileOutputStream output = null;
			try {
		       output = mContext.openFileOutput(GAMESTATE_FILENAME, Context.MODE_PRIVATE);
		       output.write(data);
		    } 
		    catch (IOException e) {
		    	Log.e(TAG, e.getMessage());
		    } 
		    finally {
		    	try {
					if (output != null)
						output.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
		    }
		}
	}
	
	//-----------------------------------------------------------
	// loadGameFromFile()
	//-----------------------------------------------------------
	private void loadGameFromFile() {
		FileInputStream input = null;
		try {
			input = mContext.openFileInput(GAMESTATE_FILENAME);
			int size = input.available();
		    byte[] data = new byte[size];
		    // A zero-length file loads nothing. The early return still runs the finally block, so
		    // the file is deleted anyway.
		    if(input.read(data) > 0) {
		    	mGameEngine.loadGameState(data);
		    	canResume = true;
		    }
		    else {
		    	return;
		    }
		}
		catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return;
		}
		finally {
			try {
				if (input != null) 
					input.close();
				// This runs in finally, so the saved state is deleted after any attempt to read
				// it, successful or not. It is therefore loaded at most once.
				mContext.deleteFile(GAMESTATE_FILENAME);
			} 
			catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
		
		// no need to continue if round is finished, just show score screen
		if (mGameEngine.isRoundFinished()) {
			showScoreBoard();
			return;
		}
		
		// restore to game state
		// disable animation while the hands and table are restored
		for (BasePlayer player : mPlayers) {
			// Animation is turned off while hands and table are rebuilt, so restored cards appear
			// in place.
			player.setAnimation(false);
		}
		
		// repopulate the players' hands
		int hand[] = new int[mGameEngine.getHand(0).size()];
		for (int i = 0, c = hand.length; i < c ; ++i) {
			hand[i] = mGameEngine.getHand(0).get(i);
		}
		
		// repopulate the table cards
		ArrayList<Integer> currentTrick = mGameEngine.getCurrentTrick();
		int currentPlayer = mGameEngine.getCurrentPlayer();
		for (int i = currentTrick.size() - 1; i >= 0; --i) {
			// create the fake card sprite for the game table
			BaseCardSprite bcs = new BaseCardSprite(0, 0, 
													mCardTextureRegionMap.get(currentTrick.get(i)),
													mShadowTextureRegion);
			// work out which player played this card of the trick
			mGameTable.put((currentPlayer - i + 3) % 4, bcs, 0, 0, false);
		}
		
		// restore player1
		mPlayer1.assignHand(mGameScene, hand);
		mPlayer1.exposeCards(mGameEngine.getExposedCardsInHand(0));
		
		// restore players 2-4
		ComputerPlayer[] cp = {mPlayer2, mPlayer3, mPlayer4};
		for (int i = 0; i < 3; ++i) {
			cp[i].assignHand(mGameEngine.getHand(i + 1).size());
			cp[i].exposeCards(mGameEngine.getExposedCardsInHand(i + 1));
		}

		// set animation to true for next play
		for (BasePlayer player : mPlayers) {
			player.setAnimation(true);
		}

		// limit card selection once the expose phase is over
		if (!mGameEngine.isExposePhase()) {
			mPlayer1.setLimitSelection(true);
		}

		// resume the game depending on engine's current player
		if (mGameEngine.getCurrentPlayer() == 0) {
			// if human player then start the human turn
			onHumanTurn();
		}
		else {
			play();
		}

	}
	
	//-----------------------------------------------------------
	// pauseGame()
	//-----------------------------------------------------------
	public void pauseGame() {
		mIsPaused = true;
	}
	
	//-----------------------------------------------------------
	// resumeGame()
	//-----------------------------------------------------------
	public synchronized void resumeGame() {
		mIsPaused = false;
		
		// The flag is cleared before loading, so the saved file is read only on the first resume.
		if (shouldResumeFromFile) {
			shouldResumeFromFile = false;
			loadGameFromFile();
		}
		else if (mPausedMessage != null) {
			mPausedMessage.sendToTarget();
			mPausedMessage = null;
		}
	}
	
	//-----------------------------------------------------------
	// setGameSpeed()
	//-----------------------------------------------------------
	public void setGameSpeed(int pGameSpeed) {
		switch (pGameSpeed) {
		// mGameSpeed is the delay in ms before each human turn, each computer move and the score
		// screen.
		case GameSettingSpeed.SLOW: // Slow
			mGameSpeed = 750;
			break;
		case GameSettingSpeed.MEDIUM: // Normal
			mGameSpeed = DURATION_BEFORE_CLEAR;
			break;
		case GameSettingSpeed.FAST: // Fast
		// Unknown speed values fall through to the fast setting of 350 ms.
		default:
			mGameSpeed = 350;
			break;		
		}
	}
	
	//-----------------------------------------------------------
	// reloadSettings()
	//-----------------------------------------------------------
	public void reloadSettings() {
		//-----------------------------------------------------------
		// Set difficulty level.  If the difficulty needs to be
		// changed then the resume status is no longer valid.
		//-----------------------------------------------------------
		if (mDifficulty != mSetting.GameDifficulty) {
			mDifficulty = mSetting.GameDifficulty;
			// The engine's players are reconfigured, so the game in progress can no longer be
			// resumed.
			canResume = false;
			setPlayers(mDifficulty);
		}
		
		// set game speed
		setGameSpeed(mSetting.GameSpeed);
	}
	
	//-----------------------------------------------------------
	// showExposeButton()
	//-----------------------------------------------------------
	private void showExposeButton(){
		// The expose button is enabled when shown; onCardSelectionChanged may disable it again.
		mExposeButton.setEnabled(true);
		mExposeButton.setVisible(true);
		mGameScene.registerTouchArea(mExposeButton);
	}
	
	//-----------------------------------------------------------
	// hideExposeButton()
	//-----------------------------------------------------------
	private void hideExposeButton(){
		
		// Disable and hide button
		mExposeButton.setEnabled(false);
		mExposeButton.setVisible(false);
		
		// Unregister the button from touch detection
		mGameScene.unregisterTouchArea(mExposeButton);
	}
	
	//-----------------------------------------------------------
	// showButton()
	//-----------------------------------------------------------
	private void showButton() {
		// This only shows the button and registers it for touch. Its enabled state is set by the
		// caller from the current selection.
		mPlayButton.setVisible(true);
		mGameScene.registerTouchArea(mPlayButton);
	}
	
	//-----------------------------------------------------------
	// hideButton()
	//-----------------------------------------------------------
	private void hideButton() {
		mPlayButton.setEnabled(false);
		mPlayButton.setVisible(false);
		// Hidden buttons are removed from touch detection so they cannot be pressed while
		// invisible.
		mGameScene.unregisterTouchArea(mPlayButton);
	}
	
	//-----------------------------------------------------------
	// loadScoreBoardScene()
	//-----------------------------------------------------------
	private void loadScoreBoardScene (Context pContext, 
									  ResourceManager pResourceManager) {
		
		//-----------------------------------------------------------
		// Setup resource for scoreboard.
		//-----------------------------------------------------------
		final ScoreBoardSceneResource scbResource = new ScoreBoardSceneResource();
		
		// Score Sheet Button
		scbResource.mScoreButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.scoresheetbutton, 2);
		
		// Tally Button
		scbResource.mTallyButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.breakdownbutton, 2);
		
		// Page up/down buttons
		scbResource.mPageUpButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.upbutton, 3);
		scbResource.mPageDownButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.downbutton, 3);
		
		// New Game Button
		scbResource.mNewGameButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.newgamebutton, 2);

		// More Game Button
		scbResource.mMoreGameButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.moregamebutton, 2);
		
		// Next Round Button
		scbResource.mNextRoundButtonTextureRegion = 
			pResourceManager.loadTiledTextureRegionFromResource(R.drawable.nextroundbutton, 2);
		
		// Rounded Rectangle
		scbResource.mRoundedRectangleTextureRegion = 
			pResourceManager.loadTextureRegionFromResource(R.drawable.frame);
		
		//-----------------------------------------------------------
		// Load Fonts
		//-----------------------------------------------------------
		scbResource.mTitleFont = pResourceManager.loadFont(32, Color.WHITE);
		scbResource.mLargeFont = pResourceManager.loadFont(32, Color.WHITE);		
		scbResource.mBodyFont = pResourceManager.loadFont(28, Color.WHITE);
		scbResource.mBodyFontBold = pResourceManager.loadFont(28, Color.WHITE, Typeface.BOLD);
		scbResource.mBodyFontItalicColor = pResourceManager.loadFont(28, Color.YELLOW, Typeface.ITALIC);
		
		//-----------------------------------------------------------
		// Load card and expose rectangle texture region
		//-----------------------------------------------------------
		scbResource.mCardTextureRegionMap = pResourceManager.getModernCardTextureRegionMap();
		scbResource.mExposeTextureRegion = pResourceManager.getExposedTextureRegion();
		scbResource.mStarTextureRegion = pResourceManager.loadTextureRegionFromResource(R.drawable.star);
		scbResource.mPigTextureRegion = pResourceManager.loadTextureRegionFromResource(R.drawable.pig);
		
		scbResource.mButtonClick = pResourceManager.loadSound("buttonclick.ogg");
		
		//-----------------------------------------------------------
		// Create a scoreboard
		//-----------------------------------------------------------
		mScoreBoardScene = new ScoreBoardScene(pContext, scbResource) {
			@Override
			public void onMainMenuButtonClicked() {
			}
			
			@Override
			public void onNewGameButtonClicked() {
				back();
				mTracker.trackEvent("GameServer", "New Game", "", 0);
				// Both the new game and next round buttons go through startNewRound, not
				// startNewGame.
				startNewRound();
			}

			@Override
			public void onMoreGameButtonClicked() {
				onAppBrainLaunched();
			}

			@Override
			public void onNextRoundButtonClicked() {
				onNewGameButtonClicked();
			}
		};
	}
	
	//-----------------------------------------------------------
	// showScoreBoard()
	//-----------------------------------------------------------
	private void showScoreBoard() {
		// A value of -1 for winner and biggest loser means the game is still going.
		int winner = -1;
		int biggestLoser = -1;
		
		if (mGameEngine.isGameFinished()) {
			winner = mGameEngine.getWinner();
			biggestLoser = mGameEngine.getBiggestLoser();
		}
		
		mScoreBoardScene.setScore(mGameEngine.getRoundScores(), 
						   mGameEngine.getGameScores(), 
						   mGameEngine.getPointsCardTaken(),
						   mGameEngine.getExposedCards(), winner, biggestLoser);
		mGameScene.setChildScene(mScoreBoardScene, false, true, true);
	}
	
	//-----------------------------------------------------------
	// showInstructions()
	//-----------------------------------------------------------
	private void showInstructions(ResourceManager pResourceManager){
		final Scene instructionScene = new Scene();
		instructionScene.setBackgroundEnabled(false);
		instructionScene.setOnAreaTouchTraversalFrontToBack();
		instructionScene.setTouchAreaBindingEnabled(true);
		
		//--- Frame
		Sprite frame = new Sprite(0, 0, pResourceManager.loadTextureRegionFromResource(R.drawable.roundedrectangle));
		frame.setSize(mScreenWidth * 0.9f, mScreenHeight * 0.8f);				
		TextHelper.alignHorizontally(frame, 0, mScreenWidth, HorizontalAlign.CENTER);
		TextHelper.centerVertically(frame, 0, mScreenHeight);
		
		// alignment
		float marginY = frame.getHeight() * 0.025f;
		float marginX = frame.getWidth() * 0.1f;
		// Six rows of equal height hold the title, four instruction lines and the OK button. On a
		// 480-high screen the frame is 384 high, marginY is 9.6 and each row is 60.8.
		float cellHeight = (frame.getHeight() - (2 * marginY)) / 6;
		float posX = marginX, 
			  posY = marginY;
		
		TextHelper.addText(frame, mContext.getString(R.string.instruction),
						   pResourceManager.loadFont(30, Color.YELLOW), cellHeight,
						   frame.getWidth() - (2 * marginX), posX, posY,
						   HorizontalAlign.CENTER);
		
		posY += cellHeight;
		TextHelper.addText(frame, mContext.getString(R.string.instruction_1),
						   pResourceManager.loadFont(30, Color.YELLOW), cellHeight,
						   frame.getWidth() - (2 * marginX), posX, posY,
						   HorizontalAlign.LEFT);
		
		posY += cellHeight;
		TextHelper.addText(frame, mContext.getString(R.string.instruction_2),
				   		   pResourceManager.loadFont(30, Color.YELLOW), cellHeight,
						   frame.getWidth() - (2 * marginX), posX, posY,
						   HorizontalAlign.LEFT);
		
		posY += cellHeight;
		TextHelper.addText(frame, mContext.getString(R.string.instruction_3),
				   		   pResourceManager.loadFont(30, Color.YELLOW), cellHeight,
				   		   frame.getWidth() - (2 * marginX), posX, posY,
				   		   HorizontalAlign.LEFT);
		
		posY += cellHeight;
		TextHelper.addText(frame, mContext.getString(R.string.instruction_4),
				   		   pResourceManager.loadFont(30, Color.YELLOW), cellHeight,
				   		   frame.getWidth() - (2 * marginX), posX, posY,
				   		   HorizontalAlign.LEFT);
		
		final Button okButton = new Button(0, 0, 
										   pResourceManager.loadTiledTextureRegionFromResource(R.drawable.okbutton, 2),
										   pResourceManager.loadSound("buttonclick.ogg")) {
			@Override
			public void onTouchUp() {
				instructionScene.back();
				// Saving the cleared setting means the instructions are shown only once, even
				// across launches.
				mSetting.GameInstruction = false;
				mSetting.save(mContext);
				onHumanTurn();
			}
			@Override
			public void onTouchDown(){}
		};
		
		posY += cellHeight;
		TextHelper.alignHorizontally(okButton, posX, frame.getWidth() - (2* marginX), HorizontalAlign.CENTER);
		TextHelper.centerVertically(okButton, posY, cellHeight);
		
		frame.attachChild(okButton);
		instructionScene.attachChild(frame);
		
		// Make ok button clickable
		instructionScene.registerTouchArea(okButton);
		
		mResourceManager.loadResources();
		mGameScene.setChildScene(instructionScene, false, true, true);
	}
}
