package c7;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * The coin tray under the machine. A coin added drops in from behind the machine's bottom edge and
 * comes to rest on the tray floor; when the tray is full the oldest coin goes.
 */
public class CoinTray
{
	/**
	 * Slots are reused in a ring; adding coin SIZE + 1 overwrites the first coin's slot.
	 */
	static final int SIZE = 24; // coins the tray holds
	static final float TOP = 96; // where a coin appears, at the machine's bottom edge
	static final float FLOOR = 18; // the tray floor
	static final float GRAVITY = 1200; // units per second per second

	Sprite[] frames;
	final int[] image = new int[SIZE];
	final float[] x = new float[SIZE];
	final float[] y = new float[SIZE];
	final float[] speed = new float[SIZE];
	int count; // coins in the tray
	int next; // the slot the next coin takes: the oldest coin's, once the tray is full

	public void setFrames(Sprite[] frames)
	{
		this.frames = frames;
	}

	/** Drops in a coin with image n. */
	public void addCoin(int n)
	{
		image[next] = n;
		// Keeps the whole coin image inside the 640 unit wide screen.
		x[next] = MathUtils.random(640f - frames[n].getRegionWidth());
		y[next] = TOP;
		speed[next] = 0;
		next = (next + 1) % SIZE;
		if (count < SIZE)
			count++;
	}

	/** Lets the coins fall and draws them, oldest first. The currency has no part in the tray. */
	public void draw(SpriteBatch batch, int currency, float delta)
	{
		for (int n = 0; n < count; n++)
		{
			// Walks from the oldest coin. Adding SIZE keeps the operand non-negative: full tray,
			// next 5, n 0 gives (5 - 24 + 0 + 24) % 24 = 5.
			int i = (next - count + n + SIZE) % SIZE;
			if (y[i] > FLOOR)
			{
				speed[i] += GRAVITY * delta;
				// Clamped to FLOOR, so a landed coin fails the test above and stops moving.
				y[i] = Math.max(FLOOR, y[i] - speed[i] * delta);
			}
			batch.draw(frames[image[i]], x[i], y[i]);
		}
	}
}
