/*
 * Holds one intro page's background and text drawable resources plus the color painted behind it.
 */
package com.tellavex.kidsworld.common.IntroPage;

public class IntroPageData {
	public int backgroundRes;
	public int textRes;
	public int backgroundColor;

	public IntroPageData(int backgroundRes, int textRes, int backgroundColor) {
		this.backgroundRes = backgroundRes;
		this.textRes = textRes;
		this.backgroundColor = backgroundColor;
	}
}
