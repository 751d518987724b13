/*
 * Builds the game's screens, keeps them in a map keyed by fixed integer ids, and switches between
 * them on request. The constructor loads fonts, tiled texture regions and sounds through the
 * ResourceManager into small holder objects, then registers each scene: 1 background, 2 and 7 main
 * menu variants, 3 info, 5 settings and 8 statistics. Ids 4 and 6 are built on their first
 * showScreen call. showScreen looks up or builds the requested screen, records its id, refreshes
 * the settings or statistics scene, and hands it to the id 1 object. setServer must run before
 * showScreen(2) or a settings save, since both call the server.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import java.util.HashMap;

import org.anddev.andengine.entity.c.b_2;

public class ScreenManager {
    /**
     * Ids 4 and 6 have no entry until first shown. Id 1 is filled in the constructor and
     * showScreen reads it on every call.
     */
    private HashMap<Integer, b_2> screens = new HashMap<>();
    private Context context;
    private ResourceManager resourceFactory;
    private GameSettings settings;
    /**
     * Starts at 0, which no screen uses, until the first showScreen call.
     */
    private int currentId = 0;
    /**
     * Stays null until setServer is called. showScreen(2) and the settings save both dereference
     * it.
     */
    private GongZhuGameServer server;

    public ScreenManager(Context context, org.anddev.andengine.c.a.a_2 camera, ResourceManager resourceFactory, GameSettings settings, org.anddev.andengine.entity.c.b.a_2.a_3 listener) {
        this.context = context;
        this.resourceFactory = resourceFactory;
        this.settings = settings;

        createBackgroundScreen(resourceFactory);
        createTitleScreens(context, camera, resourceFactory, listener);
        createInfoScreen(context, resourceFactory);
        createSettingsScreen(context, resourceFactory);
        createStatisticsScreen(context, resourceFactory);
    }

    public void setServer(GongZhuGameServer server) {
        this.server = server;
    }

    // Screens 4 and 6 are only built when first shown
    private void createScreen(int id) {
        switch (id) {
            case 6: createRulesScreen(context, resourceFactory); break;
            case 4: createCreditsScreen(context, resourceFactory); break;
            // Returns before loadResources, so resources are loaded only after a screen was
            // actually built.
            default: return;
        }

        // Loads what the create method just requested. The constructor never calls this itself.
        resourceFactory.loadResources();
    }

    ////////
    // Preparations
    private void createStatisticsScreen(Context context, ResourceManager resourceFactory) {
        StatisticsResources statisticsResources = new StatisticsResources();

        statisticsResources.font = resourceFactory.loadFont(40.0f, Color.WHITE, 0, 512, 64);
        statisticsResources.rowLabelFont = resourceFactory.loadFont(36.0f, Color.WHITE, 2);
        statisticsResources.valueFont = resourceFactory.loadFont(36.0f, Color.YELLOW, 3);
        statisticsResources.headerFont = resourceFactory.loadFont(36.0f, Color.WHITE, 0);
        statisticsResources.backButtonRegion = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.okbutton, 2);
        statisticsResources.resetButtonRegion = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.resetbutton, 2);
        statisticsResources.clickSound = resourceFactory.loadSound("buttonclick.ogg");

        StatisticsScene screen = new StatisticsScene(context, this, statisticsResources);
        screens.put(8, screen);

        // This fills the scene once at construction. showScreen(8) refreshes it again on every
        // showing.
        screen.refresh();
    }

    private void createRulesScreen(Context context, ResourceManager resourceFactory) {
        GameTextures gameTextures = new GameTextures();

        gameTextures.titleFont = resourceFactory.loadFont(40.0f, Color.WHITE);
        gameTextures.textFont = resourceFactory.loadFont(24.0f, Color.WHITE, 0, 1024, 256);
        gameTextures.confirmTexture = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.okbutton, 2);
        gameTextures.prevTexture = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.leftbutton, 3);
        gameTextures.nextTexture = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.rightbutton, 3);
        gameTextures.clickSound = resourceFactory.loadSound("buttonclick.ogg");

        screens.put(6, new RulesScene(context, this, gameTextures));
    }

    private void createSettingsScreen(Context context, ResourceManager resourceFactory) {
        // Stored settings are read from the context before the settings scene is built.
        settings.load(context);

        SettingsResources settingsResources = new SettingsResources();

        settingsResources.font = resourceFactory.loadFont(40.0f, Color.WHITE);
        settingsResources.labelFont = resourceFactory.loadFont(32.0f, Color.WHITE);
        settingsResources.optionFont = resourceFactory.loadFont(32.0f, Color.YELLOW);
        settingsResources.applyButtonRegion = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.savebutton, 2);
        settingsResources.clickSound = resourceFactory.loadSound("buttonclick.ogg");

        screens.put(5, new SettingsScene(context, this, settingsResources) {
            // Saving also tells the server, so setServer must have run before the user can
            // save.
            @Override public void saveSettings() {
                super.saveSettings();
                server.applySettings();
            }
        });
    }

    /**
     * context is final so the anonymous policy listener below can capture it and start an activity
     * with it.
     */
    private void createCreditsScreen(final Context context, ResourceManager resourceFactory) {
        MenuTheme theme = new MenuTheme();

        theme.font = resourceFactory.loadFont(32.0f, Color.WHITE, 0, 512, 64);
        theme.secondaryFont = resourceFactory.loadFont(24.0f, Color.WHITE, 0, 1024, 256);
        theme.tiledRegion = resourceFactory.loadTiledTextureRegionFromResource(R.drawable.okbutton, 2);
        theme.soundEffect = resourceFactory.loadSound("buttonclick.ogg");

        screens.put(4, new CreditsScene(context, this, theme, new CreditsScene.OnPolicyRequestListener() {
            @Override
            public void onPolicyRequested() {
                // Opens the policy page by asking the platform to view the URI with an ACTION_VIEW
                // intent.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://game-policy.example/privacy-policy.html")));
            }
        }));
    }

    private void createInfoScreen(Context context, ResourceManager resourceFactory) {
        InfoScreenConfig config = new InfoScreenConfig();

        // No fonts, textures or sounds are loaded for this screen, only an empty config.
        screens.put(3, new InfoScreen(context, this, config));
    }

    private void createTitleScreens(Context context, org.anddev.andengine.c.a.a_2 camera, ResourceManager resourceFactory, org.anddev.andengine.entity.c.b.a_2.a_3 listener) {
        MenuAssets assets = new MenuAssets();

        assets.MenuItemFont = resourceFactory.loadFont(42.0f, Color.WHITE, 1);
        assets.GameLogoTextureRegion = resourceFactory.loadTextureRegionFromResource(R.drawable.gamelogo);

        // Both menu variants share one MenuAssets and the same listener and differ only in the
        // boolean. The true variant goes under id 7, which showScreen picks for id 2 while a game
        // is in progress.
        org.anddev.andengine.entity.c.b.a_2 scene = new MainMenuScene(context, camera, assets, false);
        scene.a(listener);
        screens.put(2, scene);

        scene = new MainMenuScene(context, camera, assets, true);
        scene.a(listener);
        screens.put(7, scene);
    }

    private void createBackgroundScreen(ResourceManager resourceFactory) {
        SpriteHolder background = new SpriteHolder();

        background.Background = resourceFactory.loadSpriteBackground(R.drawable.bg);
        screens.put(1, new ResourceSprite(background));
    }

    ////////
    // Public methods
    public void showScreen(int id) {
        b_2 main = screens.get(1);
        b_2 sub;

        // The main menu has a resume variant while a game is in progress
        if ((id == 2) && server.isGameInProgress()) {
            sub = screens.get(7);
        } else {
            sub = screens.get(id);
        }

        // Example: the first showScreen(6) finds no entry, so createScreen(6) builds a RulesScene
        // and loads resources, and the second lookup returns it. Later calls skip this block. For
        // ids createScreen does not handle, it returns at once and sub is not filled.
        if (sub == null) {
            createScreen(id);
            sub = screens.get(id);
        }

        // The requested id is stored, not the id of the screen actually used. A call with 2 during
        // a game records 2 although screen 7 is shown.
        currentId = id;

        // These two screens are refreshed on each showing so they display current values. For id
        // 8, getScreen(8) returns the same object as sub.
        if (id == 5) {
            ((SettingsScene) sub).refresh();
        } else if (id == 8) {
            ((StatisticsScene) getScreen(8)).refresh();
        }

        main.a(sub, false, true, true);
    }

    /**
     * Returns null for ids that have not been built yet, such as 4 or 6 before they are first
     * shown.
     */
    public b_2 getScreen(int id) {
        return screens.get(id);
    }

    public int getCurrentId() {
        return currentId;
    }

    /**
     * Returns the same GameSettings object passed to the constructor, not a copy.
     */
    public GameSettings getSettings() {
        return settings;
    }
}
