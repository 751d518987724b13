package com.zalveto.games.gongzhu;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;

/**
 * The start: builds the engine, the resources, the screens and the game server, shows the main
 * menu and answers its clicks.
 */
public class GongZhuGameActivity extends Activity implements org.anddev.andengine.entity.c.b.a_2.a_3 {
    public static int screenWidth, screenHeight;

    Engine engine;
    ScreenManager screenManager;
    GongZhuGameServer server;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Camera camera = new Camera(0, 0, screenWidth, screenHeight);
        engine = new Engine(this, camera);
        setContentView(engine.getView());

        ResourceManager resourceManager = new ResourceManager(this, engine);
        GameSettings settings = new GameSettings();
        settings.load(this);
        ResourceManager.isSoundEnabled = settings.soundEnabled;

        screenManager = new ScreenManager(this, camera, resourceManager, settings, this);
        server = new GongZhuGameServer(this, new AnalyticsTracker(this), screenWidth, screenHeight,
                resourceManager, screenManager.getScreen(3), settings);
        // The menu asks the server whether a game can be resumed, so it needs the server first.
        screenManager.setServer(server);
        screenManager.getScreen(3).a(server);
        // Sends the textures and fonts queued while the screens and the server were built.
        resourceManager.loadResources();

        engine.setScene(screenManager.getScreen(1));
        screenManager.showScreen(2);
    }

    @Override
    public boolean a(org.anddev.andengine.entity.c.b.a_2 menuScene, IMenuItem item, float localX, float localY) {
        switch (item.getID()) {
            case MainMenuScene.MENU_NEWGAME:
                screenManager.showScreen(3);
                server.resetScene();
                server.startGame();
                return true;
            case MainMenuScene.MENU_RESUMEGAME:
                screenManager.showScreen(3);
                server.resume();
                return true;
            case MainMenuScene.MENU_GAMESTATISTICS:
                screenManager.showScreen(8);
                return true;
            case MainMenuScene.MENU_HELP:
                screenManager.showScreen(6);
                return true;
            case MainMenuScene.MENU_SETTINGS:
                screenManager.showScreen(5);
                return true;
            case MainMenuScene.MENU_ABOUT:
                screenManager.showScreen(4);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        server.deferMessages();
        server.saveGame();
    }

    @Override
    protected void onDestroy() {
        server.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A game paused with the app goes on where it stopped.
        if (screenManager.getCurrentId() == 3) {
            server.resume();
        }
    }

    /** Back leaves a game or a screen for the main menu; on the menu it leaves the app. */
    @Override
    public void onBackPressed() {
        if (screenManager.getCurrentId() == 2) {
            super.onBackPressed();
            return;
        }
        if (screenManager.getCurrentId() == 3) {
            server.deferMessages();
        }
        screenManager.showScreen(2);
    }
}
