package com.jalnetor.dark;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.audio.OpenALAudio;
import com.badlogic.gdx.backends.lwjgl.audio.OpenALSound;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.ScreenUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// The game runs as the desktop launcher runs it, in one LwjglApplication for all tests (LWJGL 2 has one
// display per JVM). Touches reach it on the render thread, as the backend hands them on.
public class JalneTorGameTest {
	static final CountDownLatch disposed = new CountDownLatch(1);
	static JalneTorGame game;
	// What the game's Random gives, capped below its bound, so that each stage's choice is known.
	static int pick;

	@BeforeClass
	public static void start() {
		game = new JalneTorGame() {
			@Override
			public void dispose() {
				super.dispose();
				disposed.countDown();
			}
		};
		game.r = new Random() {
			@Override
			public int nextInt(int bound) {
				return Math.min(pick, bound - 1);
			}
		};
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.forceExit = false;
		new LwjglApplication(game, config);
	}

	// Quit: closing the window ends the loop, and the backend calls dispose(), which frees each sound's
	// buffer and each image's texture.
	@AfterClass
	public static void quit() throws Exception {
		Gdx.app.exit();
		assertTrue(disposed.await(10, TimeUnit.SECONDS));
		Field buffer = OpenALSound.class.getDeclaredField("bufferID");
		buffer.setAccessible(true);
		List<String> stillLoaded = new ArrayList<String>();
		for (Field field : JalneTorGame.class.getDeclaredFields()) {
			field.setAccessible(true);
			Object value = field.get(game);
			if (value instanceof OpenALSound && buffer.getInt(value) != -1
					|| value instanceof TextureRegion && ((TextureRegion) value).getTexture().getTextureObjectHandle() != 0) {
				stillLoaded.add(field.getName());
			}
		}
		assertEquals(new ArrayList<String>(), stillLoaded);
	}

	// Each test starts on a black screen, once what earlier tests spawned has gone.
	@Before
	public void awaitBlackScreen() throws Exception {
		long end = System.nanoTime() + 3000000000L;
		while (!onRenderThread(JalneTorGameTest::blackScreen)) {
			assertTrue("the screen does not clear to black", System.nanoTime() < end);
		}
	}

	static <T> T onRenderThread(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Gdx.app.postRunnable(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static boolean blackScreen() {
		game.render();
		byte[] pixels = ScreenUtils.getFrameBufferPixels(false);
		for (int i = 0; i < pixels.length; i += 4) {
			if (pixels[i] != 0 || pixels[i + 1] != 0 || pixels[i + 2] != 0) {
				return false;
			}
		}
		return true;
	}

	static void down(int pointer, int x, int y) {
		Gdx.input.getInputProcessor().touchDown(x, y, pointer, Input.Buttons.LEFT);
	}

	static void up(int pointer, int x, int y) {
		Gdx.input.getInputProcessor().touchUp(x, y, pointer, Input.Buttons.LEFT);
	}

	// Sets the counter and puts a pointer down, giving the sounds played so far.
	static int pressFrom(int counter, int pointer, int x, int y) throws Exception {
		return onRenderThread(() -> {
			game.bgmCounter = counter;
			down(pointer, x, y);
			return soundsPlayed();
		});
	}

	static void tap(int pointer, int x, int y) {
		down(pointer, x, y);
		up(pointer, x, y);
	}

	// The colour 0xRRGGBB at screen point (x, y), y down, of the frame just drawn.
	static int shown(int x, int y) {
		byte[] p = ScreenUtils.getFrameBufferPixels(x, Gdx.graphics.getHeight() - 1 - y, 1, 1, false);
		return (p[0] & 255) << 16 | (p[1] & 255) << 8 | (p[2] & 255);
	}

	// Draws a frame and gives the counter, then the colour at each screen point (x, y, x, y, ...).
	static int[] frame(int... xy) {
		game.render();
		int[] seen = new int[1 + xy.length / 2];
		seen[0] = game.bgmCounter;
		for (int i = 1; i < seen.length; i++) {
			seen[i] = shown(xy[2 * i - 2], xy[2 * i - 1]);
		}
		return seen;
	}

	// The backend numbers each sound it starts, so its next number counts the sounds played.
	static int soundsPlayed() throws Exception {
		Field next = OpenALAudio.class.getDeclaredField("nextSoundId");
		next.setAccessible(true);
		return (int) next.getLong(Gdx.audio);
	}

	static int colourOf(String image) {
		Pixmap pixmap = new Pixmap(Gdx.files.internal(image));
		int rgb = pixmap.getPixel(0, 0) >>> 8;
		pixmap.dispose();
		return rgb;
	}

	@Test
	public void startLoadsAllOfCreate() {
		// create() sets eye last, so a file that failed to load leaves it null.
		assertNotNull(game.eye);
	}

	@Test
	public void tapShowsAnEyeCentredOnItForAboutOneSecond() throws Exception {
		int[] seen = onRenderThread(() -> {
			game.bgmCounter = 0;
			tap(0, 200, 100);
			// Inside the 300x160 eye near two corners, then just outside each side.
			return frame(200, 100, 55, 25, 345, 175, 45, 100, 355, 100, 200, 15, 200, 185);
		});
		assertEquals(1, seen[0]);
		assertTrue(seen[1] != 0 && seen[2] != 0 && seen[3] != 0);
		assertArrayEquals(new int[] {0, 0, 0, 0}, new int[] {seen[4], seen[5], seen[6], seen[7]});
		Thread.sleep(1000);
		assertNotEquals(0, onRenderThread(() -> frame(200, 100))[1]);
		Thread.sleep(500);
		assertEquals(0, onRenderThread(() -> frame(200, 100))[1]);
	}

	@Test
	public void stageBoundariesChooseWhatATapSpawns() throws Exception {
		int[] xy = {80, 60, 240, 60, 400, 60, 560, 60, 80, 180, 240, 180, 400, 180, 560, 180, 80, 300, 240, 300};
		// Two taps from each boundary, with what the Random gives there: 5 takes a MovingEye up to 500, 6 an Eye;
		// from 667 to 999, 6 takes a SiblingEye and 0 a MovingEye.
		int[] boundaries = {333, 500, 666, 999, 1313};
		int[] picks = {5, 6, 6, 0, 0};
		int[] counterAndSounds = onRenderThread(() -> {
			int sounds = soundsPlayed();
			for (int i = 0; i < boundaries.length; i++) {
				pick = picks[i];
				game.bgmCounter = boundaries[i];
				tap(0, xy[4 * i], xy[4 * i + 1]);
				tap(0, xy[4 * i + 2], xy[4 * i + 3]);
			}
			return new int[] {game.bgmCounter, soundsPlayed() - sounds};
		});
		// Each of the three SiblingEyes blinks.
		assertArrayEquals(new int[] {0, 3}, counterAndSounds);
		// Only a MovingEye shows moveLeft01 or moveLeft03; a SiblingEye shows moveRight02 and neither.
		int left01 = colourOf("moveLeft01.png"), left03 = colourOf("moveLeft03.png"), right02 = colourOf("moveRight02.png");
		String[] kinds = new String[xy.length / 2];
		long end = System.nanoTime() + 1500000000L;
		while (System.nanoTime() < end) {
			int[] seen = onRenderThread(() -> frame(xy));
			for (int i = 0; i < kinds.length; i++) {
				int c = seen[i + 1];
				if (c == left01 || c == left03) {
					kinds[i] = "MovingEye";
				} else if (c == right02 && !"MovingEye".equals(kinds[i])) {
					kinds[i] = "SiblingEye";
				} else if (c != 0 && kinds[i] == null) {
					kinds[i] = "Eye";
				}
			}
		}
		assertArrayEquals(new String[] {"Eye", "MovingEye", "Eye", "MovingEye", "MovingEye", "SiblingEye", "MovingEye", "SiblingEye", "SiblingEye", "Eye"}, kinds);
	}

	@Test
	public void fullSlotsSpawnNothingAndLeaveTheCounter() throws Exception {
		int counter = onRenderThread(() -> {
			game.bgmCounter = 0;
			for (int i = 0; i < 101; i++) {
				tap(0, 320, 240);
			}
			return game.bgmCounter;
		});
		assertEquals(100, counter);
	}

	@Test
	public void pressOfHalfASecondShowsAMouth() throws Exception {
		int sounds = pressFrom(665, 0, 320, 240);
		Thread.sleep(600);
		// Inside the 520x436 mouth near two corners, then just outside it.
		int[] seen = onRenderThread(() -> {
			up(0, 320, 240);
			return frame(65, 27, 575, 453, 55, 240, 320, 17);
		});
		// Below 666 it makes no noise.
		assertEquals(666, seen[0]);
		assertEquals(sounds, (int) onRenderThread(JalneTorGameTest::soundsPlayed));
		assertTrue(seen[1] != 0 && seen[2] != 0);
		assertArrayEquals(new int[] {0, 0}, new int[] {seen[3], seen[4]});
	}

	@Test
	public void holdOfThreeSecondsSpawnsNothing() throws Exception {
		pressFrom(0, 0, 320, 240);
		Thread.sleep(3200);
		int[] seen = onRenderThread(() -> {
			up(0, 320, 240);
			return frame(320, 240);
		});
		assertArrayEquals(new int[] {0, 0}, seen);
	}

	@Test
	public void pressJustUnderEachEdge() throws Exception {
		int sounds = onRenderThread(() -> {
			game.bgmCounter = 665;
			down(0, 100, 100);
			down(1, 500, 380);
			return soundsPlayed();
		});
		Thread.sleep(350);
		// Under 0.5 s: an eye, so nothing shows 120 below its centre where a Mouth would.
		int[] seen = onRenderThread(() -> {
			up(0, 100, 100);
			return frame(100, 100, 100, 220);
		});
		assertArrayEquals(new int[] {666, seen[1], 0}, seen);
		assertNotEquals(0, seen[1]);
		Thread.sleep(2450);
		// Under 3 s: a Mouth, and from 666 on its noise.
		seen = onRenderThread(() -> {
			up(1, 500, 380);
			return frame(500, 260);
		});
		assertEquals(667, seen[0]);
		assertNotEquals(0, seen[1]);
		assertEquals(sounds + 1, (int) onRenderThread(JalneTorGameTest::soundsPlayed));
	}

	// Sets the counter, lets the game draw a few frames, and gives the counter and the sounds played.
	static int[] musicAfterFrames(int counter) throws Exception {
		int sounds = onRenderThread(() -> {
			game.bgmCounter = counter;
			return soundsPlayed();
		});
		for (int i = 0; i < 4; i++) {
			onRenderThread(() -> null);
		}
		return onRenderThread(() -> new int[] {game.bgmCounter, soundsPlayed() - sounds});
	}

	@Test
	public void musicAt999PlaysOnceThenWaits() throws Exception {
		assertArrayEquals(new int[] {1000, 1}, musicAfterFrames(999));
	}

	@Test
	public void musicModuliAndWhereTheChainStops() throws Exception {
		assertArrayEquals(new int[] {989, 0}, musicAfterFrames(989));
		assertArrayEquals(new int[] {1025, 1}, musicAfterFrames(1024));
		assertArrayEquals(new int[] {1023, 1}, musicAfterFrames(1022));
		assertArrayEquals(new int[] {1015, 1}, musicAfterFrames(1014));
		// 1208 % 31 == 30, then 1209 % 10 == 9, then 1210 matches none.
		assertArrayEquals(new int[] {1210, 2}, musicAfterFrames(1208));
	}

	@Test
	public void fingersAreTrackedApartAndPointerFiveIgnored() throws Exception {
		pressFrom(0, 3, 320, 240);
		Thread.sleep(700);
		// Pointer 4 taps while pointer 3 is held: an Eye at its own point, not a Mouth.
		int[] seen = onRenderThread(() -> {
			tap(4, 100, 100);
			return frame(100, 100, 100, 220);
		});
		assertArrayEquals(new int[] {1, seen[1], 0}, seen);
		assertNotEquals(0, seen[1]);
		// Pointer 3's release gives a Mouth at its own point, where one at pointer 4's would not reach.
		seen = onRenderThread(() -> {
			up(3, 320, 240);
			tap(5, 320, 240);
			return frame(570, 450);
		});
		assertEquals(2, seen[0]);
		assertNotEquals(0, seen[1]);
	}
}
