package net.weltelix.cherrychaser;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

/**
 * The firework show of a jackpot and of hold codes 3 and 4. Rockets rise from the bottom of the
 * machine and burst into sparks that fall and fade; every burst takes its particles from one pool.
 */
public class Effects
{
	static final float GRAVITY = 200; // units per second per second, pulling everything down
	static final float ROCKET_LIFE = 3; // seconds; a rocket bursts at the top of its climb before that
	static final float SPARK_LIFE = 2; // seconds a spark burns, fading all the while

	final float[] x, y, speedX, speedY, life, red, green, blue;
	final boolean[] rocket;
	Sprite particle;
	Sprite flare;
	float rocketTimer;

	/**
	 * size is the whole pool; sparks asked for while every particle lives are dropped.
	 */
	public Effects(int size)
	{
		x = new float[size];
		y = new float[size];
		speedX = new float[size];
		speedY = new float[size];
		life = new float[size];
		red = new float[size];
		green = new float[size];
		blue = new float[size];
		rocket = new boolean[size];
	}

	/** The spark and the rocket images. */
	public void setSprites(Sprite particle, Sprite flare)
	{
		this.particle = particle;
		this.flare = flare;
	}

	/** Begins a show with these images; the first rocket goes up on the next update. */
	public void start(Sprite particle, Sprite flare)
	{
		setSprites(particle, flare);
		rocketTimer = 0;
	}

	/**
	 * While count is above 1, sends a rocket up now and then and bursts each rocket that has
	 * stopped climbing. Count 1 is the closing boom: one large burst in the middle of the screen.
	 */
	public void update(boolean vibrate, boolean soundOn, Sound sound, int count, float delta)
	{
		// Every call with count 1 makes a fresh 160 spark burst and plays the sound again.
		if (count == 1)
		{
			burst(320, 560, 160, vibrate, soundOn, sound);
			return;
		}
		rocketTimer -= delta;
		if (rocketTimer <= 0)
		{
			rocketTimer = MathUtils.random(0.2f, 0.8f);
			// spawn sets a spark; the rocket flag and life are set after. With the pool full no
			// rocket rises, but the timer is still reset.
			int i = spawn(MathUtils.random(80, 560), 96, MathUtils.random(-40f, 40f), MathUtils.random(400f, 550f), 1, 1, 1);
			if (i >= 0)
			{
				rocket[i] = true;
				life[i] = ROCKET_LIFE;
			}
		}
		// Launched at 400 to 550 up against GRAVITY 200, a rocket tops out after 2 to 2.75
		// seconds, before its 3 second life ends.
		for (int i = 0; i < life.length; i++)
			if (rocket[i] && life[i] > 0 && speedY[i] <= 0)
			{
				// Zeroing life first frees the rocket's slot, so its own burst can reuse it.
				life[i] = 0;
				burst(x[i], y[i], 48, vibrate, soundOn, sound);
			}
	}

	/** Throws a burst of sparks in the given colour from the middle of a pressed button. */
	public void highlight(SlotMachine.HitBox box, Color color)
	{
		// Hit boxes are laid out from the top of the 960 unit high screen, drawing from the bottom.
		float centreX = box.x + box.width / 2f;
		float centreY = 960 - box.y - box.height / 2f;
		for (int n = 0; n < 24; n++)
			throwSpark(centreX, centreY, color.r, color.g, color.b);
	}

	/**
	 * Moves, fades and draws the living particles, then leaves the batch colour white. Returns
	 * true while any particle is alive.
	 */
	public boolean draw(SpriteBatch batch, float delta)
	{
		boolean alive = false;
		for (int i = 0; i < life.length; i++)
		{
			// Dead particles neither move nor count towards the alive result.
			if (life[i] <= 0)
				continue;
			life[i] -= delta;
			speedY[i] -= GRAVITY * delta;
			x[i] += speedX[i] * delta;
			y[i] += speedY[i] * delta;
			Sprite image = rocket[i] ? flare : particle;
			// Rockets stay opaque; a spark's alpha falls from 1 to 0 over its two seconds.
			batch.setColor(red[i], green[i], blue[i], rocket[i] ? 1 : MathUtils.clamp(life[i] / SPARK_LIFE, 0, 1));
			batch.draw(image, x[i] - image.getRegionWidth() / 2f, y[i] - image.getRegionHeight() / 2f);
			alive = true;
		}
		// Later draws on this batch would otherwise keep the last particle's tint.
		batch.setColor(Color.WHITE);
		return alive;
	}

	void burst(float atX, float atY, int sparks, boolean vibrate, boolean soundOn, Sound sound)
	{
		// Each channel is at least 0.4, so no burst comes out near black.
		float r = MathUtils.random(0.4f, 1f), g = MathUtils.random(0.4f, 1f), b = MathUtils.random(0.4f, 1f);
		for (int n = 0; n < sparks; n++)
			throwSpark(atX, atY, r, g, b);
		if (soundOn)
			sound.play();
		if (vibrate)
			Gdx.input.vibrate(100);
	}

	void throwSpark(float atX, float atY, float r, float g, float b)
	{
		// Even direction all round and a speed of 40 to 240 spread the sparks in a ring.
		float angle = MathUtils.random(MathUtils.PI2);
		float speed = MathUtils.random(40f, 240f);
		spawn(atX, atY, MathUtils.cos(angle) * speed, MathUtils.sin(angle) * speed, r, g, b);
	}

	/** Takes a dead particle from the pool; returns its index, or -1 while all are alive. */
	int spawn(float atX, float atY, float sx, float sy, float r, float g, float b)
	{
		for (int i = 0; i < life.length; i++)
			if (life[i] <= 0)
			{
				x[i] = atX;
				y[i] = atY;
				speedX[i] = sx;
				speedY[i] = sy;
				red[i] = r;
				green[i] = g;
				blue[i] = b;
				rocket[i] = false;
				life[i] = SPARK_LIFE;
				return i;
			}
		return -1;
	}
}
