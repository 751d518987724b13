/*
 * Creates and tracks the game's textures, fonts, sprites and sounds for an AndEngine engine. The
 * constructor sets up two card texture loaders. Each load method adds its new texture and font to
 * lists that loadResources passes to the engine's texture and font managers before emptying them.
 * Anything created after a loadResources call needs another call to reach the engine. Sounds are
 * created once per file name and cached.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.background.SpriteBackground;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.Texture;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class ResourceManager {
    public static final String DEFAULT_FONT_NAME = "DroidSans.ttf";
    public static final String DEFAULT_FONT_NAME_BOLD = "DroidSans-Bold.ttf";
    
    public static final int EXTRALARGE_FONTSIZE = 48;
    public static final int LARGE_FONTSIZE = 44;
    public static final int MEDIUM_FONTSIZE = 40;
    public static final int SMALL_FONTSIZE = 36;
    public static final int EXTRASMALL_FONTSIZE = 32;
    
    public static final String SOUND_CLICK = "buttonclick.ogg";
    public static final String SOUND_DRAWCARD = "drawcard.ogg";
    public static final String SOUND_PLACECARD = "placecard.ogg";
    public static final String SOUND_CARDDROP = "carddrop.ogg";
    public static final String SOUND_TAKETRICK = "taketrick.ogg";
    public static final String SOUND_IMPACT = "impact.ogg";
    public static final String SOUND_PIG = "pig.ogg";
    public static final String SOUND_SHEEP = "sheep.ogg";
    public static final String SOUND_TRANSFORMER = "transformer.ogg";

    /**
     * Global sound flag; nothing in this class reads it.
     */
    public static boolean isSoundEnabled = false;
    
    /**
     * Textures and fonts waiting to be loaded, emptied by loadResources. The region and sprite
     * lists are never cleared here and keep references for the manager's lifetime.
     */
    private ArrayList<Texture> textureList = new ArrayList<Texture>();
    private ArrayList<TextureRegion> textureRegionList = new ArrayList<TextureRegion>();
    private ArrayList<TiledTextureRegion> tiledTextureRegionList = new ArrayList<TiledTextureRegion>();
    private ArrayList<Sprite> spriteList = new ArrayList<Sprite>();
    private ArrayList<Font> fontList = new ArrayList<Font>();
    private HashMap<String, Sound> soundMap = new HashMap<String, Sound>();

    private Context mContext = null;
    private Engine mEngine = null;
    
    private TextureLoader mCardResourceLoader;
    private TextureLoader mCardResourceLoaderModern;
    
    public ResourceManager(Context pContext, Engine pEngine) {
        mContext = pContext;
        mEngine = pEngine;
        
        // Both card atlases are queued here, so the first loadResources call loads them.
        mCardResourceLoader = new TextureLoader(pContext, pEngine);
        textureList.add(mCardResourceLoader.getAtlas());
        
        mCardResourceLoaderModern = new TextureLoader(pContext, pEngine, 2);
        textureList.add(mCardResourceLoaderModern.getAtlas());
    }
    
    /**
     * Loads every texture and font queued since the last call, then clears the queues so a later
     * call loads only newer ones.
     */
    public void loadResources() {
        // load textures
        for (Texture t : textureList) {
            mEngine.getTextureManager().loadTexture(t);
        }

        // load fonts
        for (Font f : fontList) {
            mEngine.getFontManager().loadFont(f);
        }
        
        // clean up
        textureList.clear();
        fontList.clear();
    }

    /**
     * Face regions from the first card loader; getModernCardTextureRegionMap returns the second
     * loader's regions.
     */
    public HashMap<Integer, org.anddev.andengine.opengl.texture.c.b_2> getCardTextureRegionMap() {
        return mCardResourceLoader.getCardRegions();
    }
    
    public HashMap<Integer, org.anddev.andengine.opengl.texture.c.b_2> getModernCardTextureRegionMap() {
        return mCardResourceLoaderModern.getCardRegions();
    }
    
    /**
     * The back, shadow and exposed-mark regions all come from the first card loader.
     */
    public org.anddev.andengine.opengl.texture.c.b_2 getBackTextureRegion() {
        return mCardResourceLoader.getCardBackRegion();
    }
    
    public org.anddev.andengine.opengl.texture.c.b_2 getShadowTextureRegion() {
        return mCardResourceLoader.getShadowRegion();
    }

    public org.anddev.andengine.opengl.texture.c.b_2 getExposedTextureRegion() {
        return mCardResourceLoader.getExposedRegion();
    }
    
    public SpriteBackground loadSpriteBackground(int resourceId) {
        Sprite sprite = loadSprite(resourceId);
        SpriteBackground spriteBackground = new SpriteBackground(sprite);
        
        return spriteBackground;
    }
    
    public Sprite loadSprite(int resourceId) {
        TextureRegion textureRegion = loadTextureRegionFromResource(resourceId);
        Sprite sprite = new Sprite(0, 0, textureRegion);
        
        spriteList.add(sprite);
        
        return sprite;
    }
    
    /**
     * Sizes a new atlas to the drawable's minimum dimensions rounded up to powers of two, so 300 x
     * 200 becomes 512 x 256, and places the image at the atlas origin. The atlas is only queued
     * here and reaches the engine at loadResources.
     */
    public TextureRegion loadTextureRegionFromResource(int resourceId) {
        Resources res = mContext.getResources();
        Drawable drawable = res.getDrawable(resourceId);
        
        int width = roundToNextPowerOfTwo(drawable.getMinimumWidth());
        int height = roundToNextPowerOfTwo(drawable.getMinimumHeight());
        
        BitmapTextureAtlas texture = new BitmapTextureAtlas(width, height, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TextureRegion textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromResource(texture, mContext, resourceId, 0, 0);
        
        textureList.add(texture);
        textureRegionList.add(textureRegion);
        
        return textureRegion;
    }
    
    /**
     * Uses the same sizing as loadTextureRegionFromResource, but cuts the image into one column of
     * rowCount tiles.
     */
    public TiledTextureRegion loadTiledTextureRegionFromResource(int resourceId, int rowCount) {
        Resources res = mContext.getResources();
        Drawable drawable = res.getDrawable(resourceId);
        
        int width = roundToNextPowerOfTwo(drawable.getMinimumWidth());
        int height = roundToNextPowerOfTwo(drawable.getMinimumHeight());
        
        BitmapTextureAtlas texture = new BitmapTextureAtlas(width, height, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        TiledTextureRegion tiledTextureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromResource(texture, mContext, resourceId, 0, 0, 1, rowCount);
        
        textureList.add(texture);
        tiledTextureRegionList.add(tiledTextureRegion);
        
        return tiledTextureRegion;
    }

    /**
     * Copies the highest set bit of x - 1 into every lower bit, then adds 1. So 100 becomes 99,
     * then 127, then 128; 64 stays 64, and 0 returns 0.
     */
    private int roundToNextPowerOfTwo(int x) {
        x--;
        x |= x >> 1;
        x |= x >> 2;
        x |= x >> 4;
        x |= x >> 8;
        x |= x >> 16;
        x |= x >> 32;
        return x + 1;
    }
    
    /**
     * These overloads default to a normal style and a 512 x 512 glyph atlas.
     */
    public Font loadFont(float fontsize, int color) {
        return loadFont(fontsize, color, Typeface.NORMAL);
    }
    
    public Font loadFont(float fontsize, int color, int style) {
        return loadFont(fontsize, color, style, 512, 512);
    }
    
    /**
     * The atlas and font are both queued, so glyphs reach the engine only after loadResources. The
     * face is the serif typeface in the given style, antialiased.
     */
    public Font loadFont(float fontsize, int color, int style, int pTextureWidth, int pTextureHeight) {
        BitmapTextureAtlas texture = new BitmapTextureAtlas(pTextureWidth, pTextureHeight, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        textureList.add(texture);
       
        Font font = new Font(texture, Typeface.create(Typeface.SERIF, style), fontsize, true, color);
        fontList.add(font);
        
        return font;
    }
    
    /**
     * Returns the cached Sound for a file name, creating it from the mfx/ asset folder on first
     * use. If loading fails, the stack trace is printed and null is returned without caching, so a
     * later call tries again.
     */
    public Sound loadSound(String soundName) {
        SoundFactory.setAssetBasePath("mfx/");
        Sound sound = null;
        try {
            if (soundMap.containsKey(soundName)) {
                sound = soundMap.get(soundName);
            }
            else {
                sound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), mContext, soundName);
                soundMap.put(soundName, sound);
            }
        } catch (final IllegalStateException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return sound;
    }
}
