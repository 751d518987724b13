/*
 * Builds the game's scenes and keeps them in a map keyed by the integer scene constants, showing
 * one at a time as the child of the main background scene. The constructor builds most scenes up
 * front, while the about and help scenes are built the first time setScene asks for them. Each
 * loader fills a resource holder with fonts, textures and a click sound from the shared
 * ResourceManager, constructs the scene and stores it. setGameServer must be called before the
 * main menu is requested or settings are saved, because both paths call the server.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import java.util.HashMap;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.menu.MenuScene;

public class SceneManager {
	/**
	 * Keys for mSceneMap and arguments to setScene; MAIN_SCENE is the background parent, and every
	 * other scene is shown as its child.
	 */
	public static final int MAIN_SCENE = 1;
	public static final int MAINMENU_SCENE = 2;
	public static final int GAME_SCENE = 3;
	public static final int ABOUT_SCENE = 4;
	public static final int GENERALSETTING_SCENE = 5;
	public static final int HELP_SCENE = 6;
	public static final int MAINMENU_RESUME_SCENE = 7;
	public static final int GAMESTATISTICS_SCENE = 8;

	/**
	 * Point sizes passed to ResourceManager.loadFont for each scene's fonts.
	 */
	private static final int MAINMENUSCENE_MENUITEM_SIZE = 42;

	private static final int GENERALSETTINGSCENE_HEADERFONT_SIZE = 40;
	private static final int GENERALSETTINGSCENE_BODYFONT_SIZE = 32;

	private static final int HELPSCENE_HEADERFONT_SIZE = 40;
	private static final int HELPSCENE_BODYFONT_SIZE = 24;

	private static final int ABOUTSCENE_BODYFONT_SIZE = 24;
	private static final int ABOUTSCENE_HEADERFONT_SIZE = 32;

	private static final int STATISTICSSCENE_HEADERFONT_SIZE = 40;
	private static final int STATISTICSSCENE_BODYFONT_SIZE = 36;

	/**
	 * Holds every built scene; the ABOUT_SCENE and HELP_SCENE entries are absent until
	 * loadSceneOnDemand first builds them.
	 */
	private HashMap<Integer, Scene> mSceneMap;
	/**
	 * Starts at 0, which matches no scene constant, until the first setScene; it stores the
	 * requested index, so it reads MAINMENU_SCENE even when the resume menu is the one shown.
	 */
	private int mCurrentSceneIndex;
	private Context mContext;
	private GameSetting mGameSetting;
	/**
	 * Null until setGameServer is called; read by setScene for the main menu and by the settings
	 * scene's save override.
	 */
	private GameServer mGameServer;
	private ResourceManager mResourceManager;

	public SceneManager(Context pContext, Camera pCamera, ResourceManager pResourceManager,
			GameSetting pGameSetting, MenuScene.IOnMenuItemClickListener pOnMenuItemClickListener) {
		mSceneMap = new HashMap<Integer, Scene>();
		mCurrentSceneIndex = 0;

		mContext = pContext;
		mResourceManager = pResourceManager;
		mGameSetting = pGameSetting;

		// Scenes built eagerly; loadSceneOnDemand handles the rest.
		loadMainScene(pResourceManager);
		loadMainMenuScene(pContext, pCamera, pResourceManager, pOnMenuItemClickListener);
		loadGameScene(pContext, pResourceManager);
		loadGeneralSettingScene(pContext, pResourceManager);
		loadGameStatisticsScene(pContext, pResourceManager);
	}

	public void setGameServer(GameServer pGameServer) {
		mGameServer = pGameServer;
	}

	/**
	 * Builds only the about or help scene; any other index returns before loadResources, so
	 * nothing is added to the map. After a build it asks ResourceManager to load the resources the
	 * new scene just requested.
	 */
	private void loadSceneOnDemand(int pSceneIndex) {
		switch (pSceneIndex) {
		case ABOUT_SCENE:
			loadAboutScene(mContext, mResourceManager);
			break;
		case HELP_SCENE:
			loadHelpScene(mContext, mResourceManager);
			break;
		default:
			return;
		}

		mResourceManager.loadResources();
	}

	/**
	 * The three body fonts share one size and differ only in color and style; only the header font
	 * gets the extra 512 and 64 arguments.
	 */
	private void loadGameStatisticsScene(Context pContext, ResourceManager pResourceManager) {
		GameStatisticsSceneResource gameStatisticsSceneResource = new GameStatisticsSceneResource();
		gameStatisticsSceneResource.HeaderFont = pResourceManager.loadFont(
				STATISTICSSCENE_HEADERFONT_SIZE, Color.WHITE,
				Typeface.NORMAL, 512, 64);
		gameStatisticsSceneResource.BodyFont = pResourceManager.loadFont(
				STATISTICSSCENE_BODYFONT_SIZE, Color.WHITE,
				Typeface.ITALIC);
		gameStatisticsSceneResource.BodyFontColor = pResourceManager.loadFont(
				STATISTICSSCENE_BODYFONT_SIZE, Color.YELLOW,
				Typeface.BOLD_ITALIC);
		gameStatisticsSceneResource.BodyFontBold = pResourceManager.loadFont(
				STATISTICSSCENE_BODYFONT_SIZE, Color.WHITE,
				Typeface.BOLD);

		gameStatisticsSceneResource.OkButtonTiledTextureRegion = pResourceManager.loadTiledTextureRegionFromResource(
				R.drawable.okbutton, 2);

		gameStatisticsSceneResource.ResetButtonTiledTextureRegion = pResourceManager.loadTiledTextureRegionFromResource(
				R.drawable.resetbutton, 2);

		gameStatisticsSceneResource.Click = pResourceManager.loadSound("buttonclick.ogg");

		GameStatisticsScene gameStatisticsScene = new GameStatisticsScene(pContext, this, gameStatisticsSceneResource);

		// The scene is stored before loadScore runs, and setScene calls loadScore again each time
		// the scene is shown.
		mSceneMap.put(GAMESTATISTICS_SCENE, gameStatisticsScene);

		gameStatisticsScene.loadScore();
	}

	/**
	 * Only reached through loadSceneOnDemand, so the help fonts and textures are not requested
	 * until the help scene is first shown.
	 */
	private void loadHelpScene(Context pContext, ResourceManager pResourceManager) {
		HelpSceneResource helpSceneResource = new HelpSceneResource();
		helpSceneResource.HeaderFont = pResourceManager.loadFont(
				HELPSCENE_HEADERFONT_SIZE, Color.WHITE);
		helpSceneResource.BodyFont = pResourceManager.loadFont(HELPSCENE_BODYFONT_SIZE,
				Color.WHITE, Typeface.NORMAL, 1024, 256);
		helpSceneResource.OkButtonTiledTextureRegion = pResourceManager.loadTiledTextureRegionFromResource(
				R.drawable.okbutton, 2);
		helpSceneResource.PreviousButtonTiledTextureRegion = pResourceManager.loadTiledTextureRegionFromResource(
				R.drawable.leftbutton, 3);
		helpSceneResource.NextButtonTiledTextureRegion = pResourceManager.loadTiledTextureRegionFromResource(
				R.drawable.rightbutton, 3);
		helpSceneResource.Click = pResourceManager.loadSound("buttonclick.ogg");

		HelpScene helpScene = new HelpScene(pContext, this, helpSceneResource);

		mSceneMap.put(HELP_SCENE, helpScene);
	}

	private void loadGeneralSettingScene(Context pContext, ResourceManager pResourceManager) {
		// Loads the persisted values into the shared GameSetting before the scene that edits them
		// is built.
		mGameSetting.load(pContext);

		GeneralSettingSceneResource generalSettingSceneResource = new GeneralSettingSceneResource();
		generalSettingSceneResource.TitleFont = pResourceManager.loadFont(
				GENERALSETTINGSCENE_HEADERFONT_SIZE, Color.WHITE);
		generalSettingSceneResource.BodyFont = pResourceManager.loadFont(
				GENERALSETTINGSCENE_BODYFONT_SIZE, Color.WHITE);
		generalSettingSceneResource.SettingFont = pResourceManager.loadFont(
				GENERALSETTINGSCENE_BODYFONT_SIZE, Color.YELLOW);
		generalSettingSceneResource.SaveButtonTiledTextureRegion = pResourceManager
				.loadTiledTextureRegionFromResource(R.drawable.savebutton, 2);
		generalSettingSceneResource.Click = pResourceManager.loadSound("buttonclick.ogg");

		// Anonymous subclass: after the scene's own save, it tells the game server to reload
		// settings, so setGameServer must have been called before a save.
		GeneralSettingScene generalSettingScene = new GeneralSettingScene(pContext, this,
				generalSettingSceneResource) {
			@Override
			public void onSave() {
				super.onSave();

				SceneManager.this.mGameServer.reloadSettings();
			}
		};

		mSceneMap.put(GENERALSETTING_SCENE, generalSettingScene);
	}

	private void loadAboutScene(Context pContext, ResourceManager pResourceManager) {
		AboutSceneResource aboutSceneResource = new AboutSceneResource();
		aboutSceneResource.HeaderFont = pResourceManager.loadFont(ABOUTSCENE_HEADERFONT_SIZE,
				Color.WHITE, Typeface.NORMAL, 512, 64);
		aboutSceneResource.BodyFont = pResourceManager.loadFont(ABOUTSCENE_BODYFONT_SIZE,
				Color.WHITE, Typeface.NORMAL, 1024, 256);
		aboutSceneResource.OkButtonTiledTextureRegion = pResourceManager.loadTiledTextureRegionFromResource(
				R.drawable.okbutton, 2);
		aboutSceneResource.Click = pResourceManager.loadSound("buttonclick.ogg");
		AboutScene aboutScene = new AboutScene(pContext, this, aboutSceneResource);

		mSceneMap.put(ABOUT_SCENE, aboutScene);
	}

	private void loadGameScene(Context pContext, ResourceManager pResourceManager) {
		// The game scene gets an empty resource holder; this method loads nothing from
		// ResourceManager.
		GameSceneResource gameSceneResource = new GameSceneResource();

		GameScene gameScene = new GameScene(pContext, this, gameSceneResource);

		mSceneMap.put(GAME_SCENE, gameScene);
	}

	private void loadMainMenuScene(Context pContext, Camera pCamera,
			ResourceManager pResourceManager, MenuScene.IOnMenuItemClickListener pOnMenuItemClickListener) {
		MainMenuSceneResource mainMenuSceneResource = new MainMenuSceneResource();

		mainMenuSceneResource.MenuItemFont = pResourceManager.loadFont(
				MAINMENUSCENE_MENUITEM_SIZE, Color.WHITE, Typeface.BOLD);
		mainMenuSceneResource.GameLogoTextureRegion = pResourceManager.loadTextureRegionFromResource(
				R.drawable.gamelogo);

		// Two menu instances share one resource holder and one click listener and differ only in
		// the last flag; the instance built with true is stored as MAINMENU_RESUME_SCENE.
		MenuScene mainMenuScene = new MainMenuScene(pContext, pCamera,
				mainMenuSceneResource, false);

		mainMenuScene.setOnMenuItemClickListener(pOnMenuItemClickListener);

		mSceneMap.put(MAINMENU_SCENE, mainMenuScene);

		mainMenuScene = new MainMenuScene(pContext, pCamera,
				mainMenuSceneResource, true);

		mainMenuScene.setOnMenuItemClickListener(pOnMenuItemClickListener);

		mSceneMap.put(MAINMENU_RESUME_SCENE, mainMenuScene);
	}

	private void loadMainScene(ResourceManager pResourceManager) {
		MainSceneResource mainSceneResource = new MainSceneResource();
		// This background scene is the parent that setScene attaches every other scene to.
		mainSceneResource.Background = pResourceManager.loadSpriteBackground(R.drawable.bg);

		MainScene mainScene = new MainScene(mainSceneResource);

		mSceneMap.put(MAIN_SCENE, mainScene);
	}

	/**
	 * Picks the scene to show, builds it on demand, refreshes its contents and attaches it to the
	 * main scene. For example, the first setScene(HELP_SCENE) misses the map, builds the help
	 * scene through loadSceneOnDemand and reads the map again; a later call finds it directly.
	 */
	public void setScene(int pSceneIndex) {
		Scene mainScene = mSceneMap.get(MAIN_SCENE);

		Scene childScene;

		// The server is consulted only for MAINMENU_SCENE; when it reports a resumable game, the
		// menu built with the true flag is shown instead.
		if (pSceneIndex == MAINMENU_SCENE && mGameServer.canResumeGame()) {
			childScene = mSceneMap.get(MAINMENU_RESUME_SCENE);
		} else {
			childScene = mSceneMap.get(pSceneIndex);
		}

		if (childScene == null) {
			loadSceneOnDemand(pSceneIndex);

			childScene = mSceneMap.get(pSceneIndex);
		}

		mCurrentSceneIndex = pSceneIndex;

		// These scenes are refreshed on every show: settings reset their displayed options and
		// statistics reload the score.
		if (pSceneIndex == GENERALSETTING_SCENE) {
			GeneralSettingScene generalSettingScene = (GeneralSettingScene) childScene;
			generalSettingScene.resetGameOptions();
		} else if (pSceneIndex == GAMESTATISTICS_SCENE) {
			GameStatisticsScene gameStatisticsScene = (GameStatisticsScene) getScene(GAMESTATISTICS_SCENE);
			gameStatisticsScene.loadScore();
		}

		// Replaces any previous child of the main scene with the chosen scene. In AndEngine the
		// three flags make the child modal for update and touch but not for drawing, so the
		// background keeps drawing beneath it.
		mainScene.setChildScene(childScene, false, true, true);
	}

	/**
	 * Returns null for the about and help scenes until setScene has built them.
	 */
	public Scene getScene(int pSceneIndex) {
		return mSceneMap.get(pSceneIndex);
	}

	public int getCurrentSceneIndex() {
		return mCurrentSceneIndex;
	}

	public GameSetting getGameSetting() {
		return mGameSetting;
	}
}
