package net.weltelix.cherrychaser.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import net.weltelix.cherrychaser.SlotMachine;

/** Starts the game in a desktop window of the machine's 2:3 portrait shape. */
public class DesktopLauncher
{
	public static void main(String[] args)
	{
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Cherry Chaser");
		// 480 by 720 is the 2:3 shape of the 640 by 960 layout the game draws.
		config.setWindowedMode(480, 720);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new SlotMachine(new DesktopServices()), config);
	}
}
