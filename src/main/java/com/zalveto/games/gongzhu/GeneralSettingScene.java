/*
 * Builds a settings screen where touching an option cycles or toggles a value in a cloned copy of
 * the shared game setting, and writes that copy back only when the save button is pressed. The
 * constructor lays out a title, rows of label and option, and a save button. Each option's touch
 * handler changes the copy, rewrites its bracketed text and recenters it. The save button runs
 * onSaveButtonClicked, which asks for confirmation when the difficulty changed, then onSave copies
 * the fields into the shared setting, persists it and updates the global sound flag;
 * resetGameOptions reloads the copy and redraws the options.
 */
package com.zalveto.games.gongzhu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.entity.text.ChangeableText;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.region.TiledTextureRegion;

public class GeneralSettingScene extends BaseScene
{
	// ===========================================================
	// Constants
	// ===========================================================
	private static final int SoundSetting 			= 1;
	private static final int GameDifficultySetting 	= 2;
	private static final int GameSpeedSetting 	= 3;
	private static final int GameAnimationSetting = 4;
	
	/**
	 * Maximum character count each option's ChangeableText can hold; the shown value plus the four
	 * bracket characters added by wrapWithBracket must fit within it.
	 */
	static final int MaxOptionWidth = 25;

	// ===========================================================
	// Fields
	// ===========================================================
	final int CAMERA_HEIGHT = GongZhuGameActivity.CAMERA_HEIGHT;
	final int CAMERA_WIDTH = GongZhuGameActivity.CAMERA_WIDTH;

	/**
	 * Rows are laid out inside three quarters of the camera height: with a height of 480,
	 * TABLE_HEIGHT is 360, ROW_HEIGHT 45, ROW1_Y 30, ROW2_Y 105, ROW3_Y 150 and ROW4_Y 195.
	 */
	final int TABLE_HEIGHT = (int)(CAMERA_HEIGHT*0.75);
	final int NUM_OF_ROW = 8;
	
	final int ROW_HEIGHT = TABLE_HEIGHT / NUM_OF_ROW;
	final int COL1_X = (int)(CAMERA_WIDTH*0.3);
	final int COL2_X = (int)(CAMERA_WIDTH*0.7);

	final int ROW1_Y = (CAMERA_HEIGHT - TABLE_HEIGHT)/4;
	/**
	 * The title row at ROW1_Y is followed by one row height plus a second top margin, so the gap
	 * under the title is larger than the gaps between setting rows.
	 */
	final int ROW2_Y = ROW1_Y*2 + ROW_HEIGHT;
	final int ROW3_Y = ROW2_Y + ROW_HEIGHT;
	final int ROW4_Y = ROW3_Y + ROW_HEIGHT;
	final int ROW5_Y = ROW4_Y + ROW_HEIGHT;
	final int ROW6_Y = ROW5_Y + ROW_HEIGHT;
	final int ROW7_Y = ROW6_Y + ROW_HEIGHT;
	
	private ChangeableText mSoundOption = null;
	private ChangeableText mGameDifficultyOption = null;
	private ChangeableText mGameSpeedOption = null;
	private ChangeableText mGameAnimationOption = null;

	private GeneralSettingSceneResource mResource;
	private GameSetting mSetting;
	private Context mContext;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	public GeneralSettingScene(Context pContext, SceneManager pSceneManager, GeneralSettingSceneResource pResource) 
	{	
		super(pContext, pSceneManager);

		mResource= pResource;
		// Works on a clone, so touching options never changes the shared setting until onSave
		// copies the fields back.
		mSetting = pSceneManager.getGameSetting().clone();
		mContext = pContext;

		//title
		Text text = new Text(0, 0, mResource.TitleFont, pContext.getString(R.string.settings));
		// The title is centered from its measured width, which is only known once the Text has
		// been built with its font.
		text.setPosition(CAMERA_WIDTH/2-text.getWidth()/2, ROW1_Y);
		getLastChild().attachChild(text);

		
		TextHelper.addText(this, pContext.getString(R.string.difficulty), mResource.BodyFont, ROW_HEIGHT, COL1_X, ROW2_Y);
		// Each setting row pairs a plain label in the left column with a touchable value in the
		// right column at the same y.
		mGameDifficultyOption = addMultipleValueSettingOption(GameDifficultySetting, mResource.SettingFont, COL2_X, ROW2_Y);
		
		TextHelper.addText(this, pContext.getString(R.string.speed), mResource.BodyFont, ROW_HEIGHT, COL1_X, ROW3_Y);
		mGameSpeedOption = addMultipleValueSettingOption(GameSpeedSetting, mResource.SettingFont, COL2_X, ROW3_Y);
		
		TextHelper.addText(this, pContext.getString(R.string.sound), mResource.BodyFont, ROW_HEIGHT, COL1_X, ROW4_Y);
		mSoundOption = addBooleanValueSettingOption(SoundSetting, mResource.SettingFont, COL2_X, ROW4_Y,
				pContext.getString(R.string.on), pContext.getString(R.string.off));
		
		//save button
		TiledSprite spriteBtn = getSaveButton(0, 0);
		// Centers the button horizontally and places its top 1.2 button heights above the bottom
		// edge, leaving a gap of a fifth of its height below it.
		spriteBtn.setPosition(CAMERA_WIDTH*.5f-spriteBtn.getWidth()/2, CAMERA_HEIGHT-spriteBtn.getHeight()*1.2f);
		getLastChild().attachChild(spriteBtn);
	}

	public void resetGameOptions()
	{
		// Discards unsaved edits by cloning the shared setting again; each option is then
		// rewritten and recentered, because its text width can change.
		mSetting = mSceneManager.getGameSetting().clone();
		
		setMultiValueOption(mGameDifficultyOption, mSetting.GameDifficulty, 
				GameSettingDifficulty.getDifficultyValues(mContext));
		TextHelper.centerText(COL2_X, ROW2_Y, ROW_HEIGHT, mGameDifficultyOption);
		
		setMultiValueOption(mGameSpeedOption, mSetting.GameSpeed, 
				GameSettingSpeed.getSpeedValues(mContext));
		TextHelper.centerText(COL2_X, ROW3_Y, ROW_HEIGHT, mGameSpeedOption);
		
		setBooleanOption(mSoundOption, mSetting.GameSound, 
				mContext.getString(R.string.on), mContext.getString(R.string.off));
		TextHelper.centerText(COL2_X, ROW4_Y, ROW_HEIGHT, mSoundOption);
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	private ChangeableText addMultipleValueSettingOption(final int pSettingType, 
			Font pFont, final float pX, final float pY)
	{
		// Starts with empty text; the current value is filled in below, after the instance exists,
		// through the same helper the touch handler uses.
		final ChangeableText option = new ChangeableText(0, 0, pFont, "", MaxOptionWidth) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown()) {

				}

				// Acts only on release, so one tap advances the value once; the handler returns
				// true for every event, so the touch is always consumed.
				if(pSceneTouchEvent.isActionUp()) {
					if(ResourceManager.isSoundEnabled && mResource.Click != null)
						mResource.Click.play();

					String[] settingValues;
					int value;
					switch(pSettingType)
					{
					case GameDifficultySetting:
						settingValues = GameSettingDifficulty.getDifficultyValues(mContext);
						mSetting.GameDifficulty++;
						// Wraps to the first value after the last one: with three values, index 2
						// becomes 3 and is reset to 0.
						if(mSetting.GameDifficulty >= settingValues.length)
							mSetting.GameDifficulty = 0;
						value = mSetting.GameDifficulty;
						
						setMultiValueOption(this, value, settingValues);
						break;
						
					case GameSpeedSetting:
						settingValues = GameSettingSpeed.getSpeedValues(mContext);
						mSetting.GameSpeed++;
						if(mSetting.GameSpeed >= settingValues.length)
							mSetting.GameSpeed = 0;
						value = mSetting.GameSpeed;
						
						setMultiValueOption(this, value, settingValues);
						break;
						
					}
				
					// Recenters around the column point because the new value's text can be wider
					// or narrower than the old one.
					TextHelper.centerText(pX, pY, ROW_HEIGHT, this);
				}
				return true;
			}
		};

		int value = 0;
		String[] settingValues = null;
		switch(pSettingType)
		{
		case GameDifficultySetting:
			value = mSetting.GameDifficulty;
			settingValues = GameSettingDifficulty.getDifficultyValues(mContext);
			break;
			
		case GameSpeedSetting:
			value = mSetting.GameSpeed;
			settingValues = GameSettingSpeed.getSpeedValues(mContext);
			break;
		}
		// The stored index must be within settingValues; an index at or beyond its length would
		// throw here.
		setMultiValueOption(option, value, settingValues);
		TextHelper.centerText(pX, pY, ROW_HEIGHT, option);

		// Registering the touch area is what lets onAreaTouched fire; attaching to the scene's
		// last child is what draws it.
		registerTouchArea(option);
		getLastChild().attachChild(option);
		return option;
		
	}

	private ChangeableText addBooleanValueSettingOption(final int pSettingType, 
			Font pFont, final float pX, final float pY, final String pOn, final String pOff)
	{
		// Starts showing the off label; setBooleanOption below replaces it with the current value
		// before the option is shown.
		final ChangeableText option = new ChangeableText(0, 0, pFont, wrapWithBracket(pOff), MaxOptionWidth) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown()) {

				}

				if(pSceneTouchEvent.isActionUp()) {
					boolean value = false;
					if(ResourceManager.isSoundEnabled && mResource.Click != null)
						mResource.Click.play();

					switch(pSettingType)
					{
					case SoundSetting:
						// Flips the working copy and shows the new state; for a setting type no
						// case matches, value stays false and the off label is shown.
						mSetting.GameSound = !mSetting.GameSound;
						value = mSetting.GameSound;
						break;
					case GameAnimationSetting:
						mSetting.GameAnimation = !mSetting.GameAnimation;
						value = mSetting.GameAnimation;
						break;
					}

					setBooleanOption(this, value, pOn, pOff);

					TextHelper.centerText(pX, pY, ROW_HEIGHT, this);
				}
				return true;
			}
		};

		boolean on = false;
		switch(pSettingType)
		{
		case SoundSetting:
			on = mSetting.GameSound;
			break;
		case GameAnimationSetting:
			on = mSetting.GameAnimation;
			break;
		}
		setBooleanOption(option, on, pOn, pOff);
		TextHelper.centerText(pX, pY, ROW_HEIGHT, option);

		registerTouchArea(option);
		getLastChild().attachChild(option);
		return option;
	}

	private void setMultiValueOption(ChangeableText text, int value, String[] settingValues)
	{
		// Shows the entry at the given index in brackets; the caller keeps the index within the
		// array.
		text.setText(wrapWithBracket(settingValues[value]));
	}
	
	private void setBooleanOption(ChangeableText text, boolean value, String pOn, String pOff)
	{
		if(value)
			text.setText(wrapWithBracket(pOn));
		else
			text.setText(wrapWithBracket(pOff));
	}

	private String wrapWithBracket(String pString)
	{
		// Wraps a label as "[ label ]", so "On" becomes "[ On ]"; the four added characters count
		// against MaxOptionWidth.
		return "[ " + pString + " ]";
	}
	


	public void onSave()
	{
			// Copies field by field into the existing shared object rather than replacing it, so
			// anything holding that object sees the new values; the same object is then persisted.
			GameSetting mainSetting = mSceneManager.getGameSetting();
			mainSetting.GameAnimation = mSetting.GameAnimation;
			mainSetting.GameDifficulty = mSetting.GameDifficulty;
			mainSetting.GameSound = mSetting.GameSound;
			mainSetting.GameSpeed = mSetting.GameSpeed;
			
			mSceneManager.getGameSetting().save(mContext);
			// Updates the global flag that the option click handlers check, so click sounds follow
			// the saved setting at once.
			ResourceManager.isSoundEnabled = mainSetting.GameSound;
	}
	
	private void onSaveButtonClicked()
	{
		GameSetting mainSetting = mSceneManager.getGameSetting();

		// if the difficulty is changed, ask before resetting the game
		if(mainSetting.GameDifficulty != mSetting.GameDifficulty)
		{

			// Yes saves and returns to the main menu; No only closes the dialog, so the edits stay
			// in the working copy on this screen.
			AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			alertDialog.setTitle(mContext.getString(R.string.settings));
			alertDialog.setMessage(mContext.getString(R.string.reset_game_confirmation));
			alertDialog.setButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					GeneralSettingScene.this.onSave();
					mSceneManager.setScene(SceneManager.MAINMENU_SCENE);
				}
			});

			alertDialog.setButton2(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) 
				{
					return;
				}
			});
			alertDialog.show();
			
		}
		else
		{
			// Without a difficulty change, saves and goes to the main menu at once, with no
			// dialog.
			GeneralSettingScene.this.onSave();
			mSceneManager.setScene(SceneManager.MAINMENU_SCENE);
		}
	
	}
	
	// ===========================================================
	// Helper
	// ===========================================================
	private TiledSprite getSaveButton(float pX, float pY)
	{
		// create save button
		final TiledTextureRegion tiledTextureRegion = mResource.SaveButtonTiledTextureRegion;
		
		// The start position is replaced by the caller's setPosition; releasing the button starts
		// the save flow.
		Button btn = new Button(pY, pY, tiledTextureRegion, mResource.Click) {

			@Override
			public void onTouchDown() {}

			@Override
			public void onTouchUp() {
				GeneralSettingScene.this.onSaveButtonClicked();
			}
			
		};

		// register for touch events
		this.registerTouchArea(btn);
		// Only registers the touch area here; the constructor attaches the button to the scene
		// after placing it.
		return btn;
	}

}
