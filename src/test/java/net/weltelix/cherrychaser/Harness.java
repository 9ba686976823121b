package net.weltelix.cherrychaser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;

import net.weltelix.cherrychaser.SlotMachine.GameState;
import net.weltelix.cherrychaser.SlotMachine.LightId;
import net.weltelix.cherrychaser.desktop.DesktopServices;

/**
 * Runs SlotMachine as the launcher joins it, with the desktop stand-in services, on libGDX's
 * headless backend: a GL that does nothing, frames of a set length, Preferences in a temporary
 * home. Each test starts a new game on an empty save.
 */
public abstract class Harness
{
	/**
	 * Every frame is this long; start() resets it, since a test may change it.
	 */
	static float delta = 1 / 60f;
	static final PrintStream console = System.out;

	static
	{
		try
		{
			// A temporary home keeps Preferences out of the user's real save.
			System.setProperty("user.home", Files.createTempDirectory("home").toString());
		}
		catch (java.io.IOException e)
		{
			throw new RuntimeException(e);
		}
		// Creates Gdx.app and the other globals; GL and graphics are replaced after.
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		GL20 gl = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, method, args) -> {
			if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv"))
				((IntBuffer)args[2]).put(0, 1);
			Class<?> type = method.getReturnType();
			// Nonzero ints let handle checks pass; other calls return null.
			return type == int.class ? 1 : type == boolean.class ? true : type == float.class ? 0f : type == String.class ? "" : null;
		});
		Gdx.gl = Gdx.gl20 = gl;
		Gdx.graphics = new MockGraphics()
		{
			public GL20 getGL20()
			{
				return gl;
			}

			public float getDeltaTime()
			{
				return delta;
			}

			public int getWidth()
			{
				return 640;
			}

			public int getHeight()
			{
				return 960;
			}
		};
	}

	SlotMachine game;
	ByteArrayOutputStream said;

	@Before
	public void start()
	{
		// Joining first stops a late save from the last test refilling the cleared save.
		waitForSaves();
		saved().clear();
		saved().flush();
		// The locale picks the currency: US gives bankAmount 3, UK 2, Germany 1.
		Locale.setDefault(Locale.US);
		delta = 1 / 60f;
		game = startGame();
	}

	@After
	public void stop()
	{
		// Puts back the console that startGame swapped for the capture.
		System.setOut(console);
	}

	/** A new game on the current save, with what the stand-in says captured. */
	SlotMachine startGame()
	{
		said = new ByteArrayOutputStream();
		// Autoflush, so each call is in said before a test reads it.
		System.setOut(new PrintStream(said, true));
		SlotMachine machine = new SlotMachine(new DesktopServices());
		machine.create();
		machine.resize(640, 960);
		return machine;
	}

	/** Waits for the saves that the game runs on threads of their own. */
	static void waitForSaves()
	{
		// Joins every thread with a default "Thread-N" name, not only saves.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Thread-"))
				try
				{
					t.join();
				}
				catch (InterruptedException e)
				{
					throw new RuntimeException(e);
				}
	}

	Preferences saved()
	{
		return Gdx.app.getPreferences(".cherry");
	}

	boolean said(String call)
	{
		return said.toString().contains("services: " + call);
	}

	void frames(int n)
	{
		for (int i = 0; i < n; i++)
			game.render();
	}

	/** Renders frames until the game reaches the state, at most limit of them. */
	void until(GameState state, int limit)
	{
		for (int i = 0; i < limit && game.state != state; i++)
			game.render();
	}

	/** A finger pressed on the screen for one frame. */
	void tap(int x, int y)
	{
		game.touchDown(x, y, 0, 0);
		// One rendered frame lies between down and up so the press is seen.
		game.render();
		game.touchUp(x, y, 0, 0);
	}

	void press(LightId button)
	{
		SlotMachine.HitBox box = game.buttons[button.ordinal()];
		// Presses the centre of the hit box.
		tap(box.x + box.width / 2, box.y + box.height / 2);
	}

	/** Closes the gems panel of a first start. */
	void closePanel()
	{
		tap(100, 520);
	}

	/** Puts the three reels on these strip positions. */
	void setReels(int first, int second, int third)
	{
		reel(0, "symbolIndex", first);
		reel(1, "symbolIndex", second);
		reel(2, "symbolIndex", third);
	}

	/** Sets a field of a reel; the game keeps its Reel class private. */
	void reel(int i, String field, Object value)
	{
		reelField(i, field, value);
	}

	/** Reads a field of a reel, shaded as 1 or 0. */
	int reel(int i, String field)
	{
		Object value = reelField(i, field, null);
		// held and shaded are read as 1 or 0; other fields must be Integer.
		return value instanceof Boolean ? (Boolean)value ? 1 : 0 : (Integer)value;
	}

	Object reelField(int i, String field, Object value)
	{
		try
		{
			Object r = ((Object[])game.reels)[i];
			// getField only finds public fields.
			java.lang.reflect.Field f = r.getClass().getField(field);
			f.setAccessible(true);
			// null means read only, so no field can be set to null here.
			if (value != null)
				f.set(r, value);
			return f.get(r);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/** The symbol on the pay line of a reel. */
	SlotMachine.Symbol onLine(int i)
	{
		return game.reelStrips[i][reel(i, "symbolIndex")];
	}

	boolean lit(LightId light)
	{
		return game.lightStates[light.ordinal()];
	}
}
