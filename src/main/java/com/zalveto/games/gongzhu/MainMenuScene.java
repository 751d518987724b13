/*
 * Builds the main menu. It shows a logo centered at the top, then text items for a new game, an
 * optional resume, statistics, help, settings and about, each tagged with one of the id constants.
 * A custom animator stacks the items vertically and centers the block in the space under the logo.
 * The scene's own background is turned off.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

import java.util.ArrayList;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.entity.scene.menu.animator.DirectMenuAnimator;
import org.anddev.andengine.entity.scene.menu.item.IMenuItem;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;

public class MainMenuScene extends MenuScene {
    /**
     * Item ids from 0 to 8, all distinct; only some of them are added by this scene.
     */
    public static final int MENU_NEWGAME = 0;
    public static final int MENU_RESUMEGAME = MENU_NEWGAME + 1;
    public static final int MENU_HELP = MENU_NEWGAME + 2;
    public static final int MENU_ABOUT = MENU_NEWGAME + 4;
    public static final int MENU_SETTINGS = MENU_NEWGAME + 3;
    public static final int MENU_GAMERULESSETTINGS = MENU_NEWGAME + 6;
    public static final int MENU_GENERALSETTINGS = MENU_NEWGAME + 5;
    public static final int MENU_BACKTOMAINMENU = MENU_NEWGAME + 7;
    public static final int MENU_GAMESTATISTICS = MENU_NEWGAME + 8;
    
    private MenuAssets mResource = null;
    private Sprite mGameLogo;
    
    public MainMenuScene(Context pContext, org.anddev.andengine.c.a.a_2 pCamera, MenuAssets pResource, boolean pResume) {
        super(pCamera);
        mResource = pResource;
        
        // Centers the logo horizontally, 10 pixels from the top.
        mGameLogo = new Sprite((pCamera.getWidth() - mResource.GameLogoTextureRegion.getWidth()) * 0.5f, 10.0f, mResource.GameLogoTextureRegion);
        attachChild(mGameLogo);
            
        Font font = pResource.MenuItemFont;
        
        IMenuItem newGameMenuItem = new BaseMenuItem(MENU_NEWGAME, font, pContext.getResources().getString(R.string.new_game));
        addMenuItem(newGameMenuItem);
        
        // The resume item is added only when pResume is true, which shifts every later item down.
        if (pResume) {
            IMenuItem resumeGameMenuItem = new BaseMenuItem(MENU_RESUMEGAME, font, pContext.getResources().getString(R.string.resume_game));
            addMenuItem(resumeGameMenuItem);
        }
        
        IMenuItem gameStatisticsMenuItem = new BaseMenuItem(MENU_GAMESTATISTICS, font, pContext.getResources().getString(R.string.statistics));
        addMenuItem(gameStatisticsMenuItem);
        
        IMenuItem helpMenuItem = new BaseMenuItem(MENU_HELP, font, pContext.getResources().getString(R.string.help));
        addMenuItem(helpMenuItem);
        
        IMenuItem settingsMenuItem = new BaseMenuItem(MENU_SETTINGS, font, pContext.getResources().getString(R.string.settings));
        addMenuItem(settingsMenuItem);
        
        IMenuItem aboutMenuItem = new BaseMenuItem(MENU_ABOUT, font, pContext.getResources().getString(R.string.about));
        addMenuItem(aboutMenuItem);
        
        // The animator must be set before buildAnimations, which uses it to position the items.
        setMenuAnimator(createMenuAnimator(10));
        buildAnimations();
        setBackgroundEnabled(false);
    }
    
    // Centers the menu items in the space below the game logo
    private DirectMenuAnimator createMenuAnimator(final int logoPadding) {
        return new DirectMenuAnimator() {

            @Override
            public void prepareAnimations(final ArrayList<IMenuItem> pMenuItems, final float pCameraWidth, final float pCameraHeight) {
                final float maximumWidth = getMaximumWidth(pMenuItems);
                final float overallHeight = getOverallHeight(pMenuItems);

                final float baseX = (pCameraWidth - maximumWidth) * 0.5f;
                // Centers the block between y = logoHeight + 2 * logoPadding and the camera
                // bottom. For example, a logo 100 high, a camera 480 high, padding 10 and a block
                // 200 high give (100 + 480 + 20 - 200) / 2 = 200.
                final float baseY = (mGameLogo.getHeight() + pCameraHeight + logoPadding * 2 - overallHeight) * 0.5f;

                final float menuItemSpacing = this.mMenuItemSpacing;

                float offsetY = 0;

                final int menuItemCount = pMenuItems.size();
                for(int i = 0; i < menuItemCount; i++) {
                        final IMenuItem menuItem = pMenuItems.get(i);

                        // Centers each item within the width of the widest item.
                        final float offsetX = (maximumWidth - menuItem.getWidthScaled()) * 0.5f;

                        menuItem.setPosition(baseX + offsetX, baseY + offsetY);

                        // Stacks items using unscaled height plus spacing; three items 40 high
                        // with spacing 5 sit at offsets 0, 45 and 90.
                        offsetY += menuItem.getHeight() + menuItemSpacing;
                }
            }
        };
    }
}
