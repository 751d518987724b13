/*
 * Holds no fields or methods; InfoScreen only stores it.
 */
package com.zalveto.games.gongzhu;

public class InfoScreenConfig {
}
