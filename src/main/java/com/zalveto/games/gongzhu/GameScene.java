/*
 * A BaseScene subclass with two layer indices, one for the game and one for instructions, which
 * stores a GameSceneResource that it does not read.
 */
package com.zalveto.games.gongzhu;

import android.content.Context;

//----------------------------------------------------------
// GameScene
//----------------------------------------------------------
public class GameScene extends BaseScene
{
	//----------------------------------------------------------
	// CONSTANTS
	//----------------------------------------------------------		
	public static int LAYER_GAME = 0;
	/**
	 * These indices are public static but not final, so any code can reassign them.
	 */
	public static int LAYER_INSTRUCTIONS = 1;
	
	//----------------------------------------------------------
	// MEMBERS
	//----------------------------------------------------------
	@SuppressWarnings("unused")
	private GameSceneResource mResource;
	
	//----------------------------------------------------------
	// CONSTRUCTOR
	//----------------------------------------------------------
	public GameScene(Context pContext, SceneManager pSceneManager, GameSceneResource pResource) 
	{
		// The first argument, 2, equals the number of layer indices declared above.
		super(2, pContext, pSceneManager);
		mResource = pResource;
	}

	
	
}
