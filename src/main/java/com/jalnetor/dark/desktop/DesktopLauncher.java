/*
 * Starts the game on the desktop by handing a new JalneTorGame and an unchanged LWJGL
 * configuration to the LWJGL backend.
 */
package com.jalnetor.dark.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.jalnetor.dark.JalneTorGame;

public class DesktopLauncher {
	public static void main (String[] arg) {
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		// The backend takes over from here, running the game's loop and calling its lifecycle
		// methods.
		new LwjglApplication(new JalneTorGame(), config);
	}
}
