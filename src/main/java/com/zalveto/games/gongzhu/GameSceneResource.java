/*
 * An empty type, passed to GameScene's constructor.
 */
package com.zalveto.games.gongzhu;

public class GameSceneResource 
{
}
