/*
 * Runs a touch-driven animation toy on libGDX, where lifting a finger spawns a one-shot animated
 * sprite at the lift point. A tap shorter than half a second spawns one of three eye kinds, and a
 * hold of half a second up to three seconds spawns a mouth. The input callbacks and render share
 * TouchInfo state: touchDown marks a pointer as held, render adds frame time to each held pointer,
 * and touchUp reads that time to choose what to spawn. bgmCounter counts spawns and picks which
 * eye kind a tap produces; once it reaches 999, render plays background sounds at counter values
 * that match modular patterns. Sprites live in fixed 100-slot arrays, where render nulls finished
 * ones and draws the rest. create must run before any sprite is built, because the inner sprite
 * classes read the shared TextureRegion fields.
 */
package com.jalnetor.dark;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Serves as both the application listener and its own input processor, which create registers.
 */
public class JalneTorGame extends ApplicationAdapter implements ApplicationListener, InputProcessor {
	private SpriteBatch batch;
	private BitmapFont font;
	private int w;
	private int h;

	Eye eye;
	/**
	 * texture1 to texture13 are the Eye frames, and texture1 to texture3 also open and close the
	 * MovingEye and SiblingEye sequences.
	 */
	TextureRegion texture1;
	TextureRegion texture2;
	TextureRegion texture3;
	TextureRegion texture4;
	TextureRegion texture5;
	TextureRegion texture6;
	TextureRegion texture7;
	TextureRegion texture8;
	TextureRegion texture9;
	TextureRegion texture10;
	TextureRegion texture11;
	TextureRegion texture12;
	TextureRegion texture13;
	TextureRegion eyeLeft01;
	TextureRegion eyeLeft02;
	TextureRegion eyeLeft03;
	TextureRegion eyeCenter;
	TextureRegion eyeRight01;
	TextureRegion eyeRight02;
	TextureRegion mouth1;
	TextureRegion mouth2;
	TextureRegion mouth3;
	TextureRegion mouth4;
	TextureRegion mouth5;
	TextureRegion mouth6;
	TextureRegion mouth7;
	TextureRegion mouth8;
	TextureRegion mouth9;

	Sound noise;
	Sound blink01;
	Sound blink02;
	Sound blink03;
	Sound blink04;
	Sound blink05;
	Sound blink06;
	Sound blink07;
	Sound blink08;
	Sound bgm01;
	Sound bgm02;
	Sound bgm03;
	Sound bgm04;

	/**
	 * Counts spawns and sets the phase: 0-333 spawns Eyes, 334-500 a mix of Eye and MovingEye,
	 * 501-666 MovingEyes, 667-999 MovingEye or SiblingEye, 1000-1313 SiblingEyes, and above 1313
	 * it resets to 0.
	 */
	int bgmCounter;

	Random r = new Random();

	private Texture img;
	/**
	 * create fills keys 0-4 only, and both touch handlers skip pointers of 5 or more, so
	 * get(pointer) always finds an entry.
	 */
	private Map<Integer, TouchInfo> touches = new HashMap<Integer, TouchInfo>();
	/**
	 * A null slot is free; when all 100 slots hold live sprites, a touch spawns nothing of that
	 * kind and bgmCounter does not advance.
	 */
	private Eye[] eyes = new Eye[100];
	private Mouth[] mouths = new Mouth[100];
	private MovingEye[] movingeyes = new MovingEye[100];
	private SiblingEye[] siblingeyes = new SiblingEye[100];

	@Override
	public void create () {
		// Any failure is logged, and create returns with every field after the failing line still
		// null.
		try {
			bgmCounter = 0;
			bgm01 = Gdx.audio.newSound(Gdx.files.internal("bgm03.mp3"));
			bgm02 = Gdx.audio.newSound(Gdx.files.internal("bgm01.mp3"));
			bgm03 = Gdx.audio.newSound(Gdx.files.internal("bgm04.mp3"));
			bgm04 = Gdx.audio.newSound(Gdx.files.internal("bgm02.mp3"));
			blink01 = Gdx.audio.newSound(Gdx.files.internal("blink01.mp3"));
			blink02 = Gdx.audio.newSound(Gdx.files.internal("blink02.mp3"));
			blink03 = Gdx.audio.newSound(Gdx.files.internal("blink03.mp3"));
			blink04 = Gdx.audio.newSound(Gdx.files.internal("blink04.mp3"));
			blink05 = Gdx.audio.newSound(Gdx.files.internal("blink05.mp3"));
			blink06 = Gdx.audio.newSound(Gdx.files.internal("blink06.mp3"));
			blink07 = Gdx.audio.newSound(Gdx.files.internal("blink07.mp3"));
			blink08 = Gdx.audio.newSound(Gdx.files.internal("blink08.mp3"));
			noise = Gdx.audio.newSound(Gdx.files.internal("noise.mp3"));
			batch = new SpriteBatch();
			w = Gdx.graphics.getWidth();
			h = Gdx.graphics.getHeight();

			Gdx.input.setInputProcessor(this);

			//mapにタッチIDごとのタッチ情報を格納。
			for (int i = 0; i < 5; i++) {
				// One TouchInfo per pointer id 0-4, reused across touches instead of created per
				// touch.
				touches.put(i, new TouchInfo());
			}

			// Each region wraps its own new Texture even when a file repeats, so dispose frees
			// each texture exactly once.
			texture1 = new TextureRegion(new Texture("eye00.png"));
			texture2 = new TextureRegion(new Texture("eye01.png"));
			texture3 = new TextureRegion(new Texture("eye02.png"));
			texture4 = new TextureRegion(new Texture("eye03.png"));
			texture5 = new TextureRegion(new Texture("eye04.png"));
			texture6 = new TextureRegion(new Texture("eye05.png"));
			// eye05 is loaded three times and texture9 to texture13 repeat the files in reverse,
			// so the Eye sequence plays forward, holds its last image for three frames, then runs
			// back.
			texture7 = new TextureRegion(new Texture("eye05.png"));
			texture8 = new TextureRegion(new Texture("eye05.png"));
			texture9 = new TextureRegion(new Texture("eye04.png"));
			texture10 = new TextureRegion(new Texture("eye03.png"));
			texture11 = new TextureRegion(new Texture("eye02.png"));
			texture12 = new TextureRegion(new Texture("eye01.png"));
			texture13 = new TextureRegion(new Texture("eye00.png"));
			eyeCenter = new TextureRegion(new Texture("moveCenter.png"));
			eyeLeft01 = new TextureRegion(new Texture("moveLeft01.png"));
			eyeLeft02 = new TextureRegion(new Texture("moveLeft02.png"));
			eyeLeft03 = new TextureRegion(new Texture("moveLeft03.png"));
			eyeRight01 = new TextureRegion(new Texture("moveRight01.png"));
			eyeRight02 = new TextureRegion(new Texture("moveRight02.png"));
			mouth1 = new TextureRegion(new Texture("mouth00.png"));
			mouth2 = new TextureRegion(new Texture("mouth01.png"));
			mouth3 = new TextureRegion(new Texture("mouth02.png"));
			mouth4 = new TextureRegion(new Texture("mouth03.png"));
			mouth5 = new TextureRegion(new Texture("mouth04.png"));
			mouth6 = new TextureRegion(new Texture("mouth05.png"));
			mouth7 = new TextureRegion(new Texture("mouth06.png"));
			mouth8 = new TextureRegion(new Texture("mouth07.png"));
			mouth9 = new TextureRegion(new Texture("mouth08.png"));

			eye = new Eye(0, 0);

		} catch (Exception E) {
			Gdx.app.error("MyTag", "in oncreate", E);
		}
	}

	@Override
	public void dispose () {
		batch.dispose();
		bgm01.dispose();
		blink01.dispose();
		for (Sound sound : new Sound[] {bgm02, bgm03, bgm04, blink02, blink03, blink04, blink05, blink06, blink07, blink08, noise}) {
			sound.dispose();
		}
		for (TextureRegion region : new TextureRegion[] {texture1, texture2, texture3, texture4, texture5, texture6, texture7, texture8, texture9, texture10, texture11, texture12, texture13,
				eyeLeft01, eyeLeft02, eyeLeft03, eyeCenter, eyeRight01, eyeRight02, mouth1, mouth2, mouth3, mouth4, mouth5, mouth6, mouth7, mouth8, mouth9}) {
			region.getTexture().dispose();
		}
	}

	@Override
	public void render () {
		try {
			// The checks run in order and only the first match plays; for example, at 1049 bgm01
			// plays and the counter moves to 1050, so the bgm02 match at 1049 is skipped. The
			// increment stops the same sound from replaying every frame; at 1010 no remainder
			// matches, so nothing plays until a touch moves the counter.
			if (bgmCounter >= 999) {
				if (bgmCounter % 10 == 9) {
					bgm01.play(1);
					bgmCounter += 1;
				} else if (bgmCounter % 25 == 24) {
					bgm02.play(1);
					bgmCounter += 1;
				} else if (bgmCounter % 31 == 30) {
					bgm03.play(1);
					bgmCounter += 1;
				} else if (bgmCounter % 35 == 34) {
					bgm04.play(1);
					bgmCounter += 1;
				}
			}
			Gdx.gl.glClearColor(0, 0, 0, 0);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			//アニメーションが終了したものを消す。
			for (int j = 0; j < eyes.length; j++) {
				if (eyes[j] != null) {
					if (eyes[j].isDead()) {
						eyes[j] = null;
					}
				}
			}
			for (int j = 0; j < movingeyes.length; j++) {
				if (movingeyes[j] != null) {
					if (movingeyes[j].isDead()) {
						movingeyes[j] = null;
					}
				}
			}
			for (int j = 0; j < siblingeyes.length; j++) {
				if (siblingeyes[j] != null) {
					if (siblingeyes[j].isDead()) {
						siblingeyes[j] = null;
					}
				}
			}
			for (int j = 0; j < mouths.length; j++) {
				if (mouths[j] != null) {
					if (mouths[j].isDead()) {
						mouths[j] = null;
					}
				}
			}

			//画面が押されているタッチのタッチ時間を更新
			for (int i = 0; i < 5; i++) {
				if (touches.get(i).touched) {
					touches.get(i).updateTouchTime(Gdx.graphics.getDeltaTime());
				}
			}

			//描画
			batch.begin();
			// Each sprite is drawn before its time advances, so its first frame shows key frame 0.
			for (int i = 0; i < eyes.length; i++) {
				if (eyes[i] != null) {
					if (!eyes[i].isDead()) {
						// Draws a 300x160 frame centred on the touch point.
						batch.draw(eyes[i].getAnimation().getKeyFrame(eyes[i].getStateTime()), eyes[i].getX() - 150, eyes[i].getY() - 80, 300, 160);
						eyes[i].updateTime(Gdx.graphics.getDeltaTime());
					}
				}
			}
			for (int i = 0; i < movingeyes.length; i++) {
				if (movingeyes[i] != null) {
					if (!movingeyes[i].isDead()) {

						batch.draw(movingeyes[i].getAnimation().getKeyFrame(movingeyes[i].getStateTime()), movingeyes[i].getX() - 150, movingeyes[i].getY() - 80, 300, 160);
						movingeyes[i].updateTime(Gdx.graphics.getDeltaTime());
					}
				}
			}
			for (int i = 0; i < siblingeyes.length; i++) {
				if (siblingeyes[i] != null) {
					if (!siblingeyes[i].isDead()) {
						batch.draw(siblingeyes[i].getAnimation().getKeyFrame(siblingeyes[i].getStateTime()), siblingeyes[i].getX() - 150, siblingeyes[i].getY() - 80, 300, 160);
						siblingeyes[i].updateTime(Gdx.graphics.getDeltaTime());
					}
				}
			}
			// Mouths are drawn last, so they appear above every eye.
			for (int i = 0; i < mouths.length; i++) {
				if (mouths[i] != null) {
					if (!mouths[i].isDead()) {
						// Draws a 520x436 frame centred on the touch point.
						batch.draw(mouths[i].getAnimation().getKeyFrame(mouths[i].getStateTime()), mouths[i].getX() - 260, mouths[i].getY() - 218, 520, 436);
						mouths[i].updateTime(Gdx.graphics.getDeltaTime());
					}
				}
			}
		} catch (Exception E) {
			Gdx.app.error("Error", "in render02", E);
		} finally {
			// Runs even when the try block throws, so a failed draw does not leave the batch open
			// into the next frame.
			batch.end();
		}
	}

	/**
	 * nextInt(3) gives 0, 1 or 2, so the pan is -1, 0 or 1: fully left, centre or fully right.
	 */
	public float getPan() {
		return r.nextInt(3) - 1f;
	}

	//まばたきの音再生用メソッド
	public void blink() {
		switch (r.nextInt(8)) {
			case 0:
				blink01.play(1);
				break;
			case 1:
				blink02.play(1);
				break;
			case 2:
				blink03.play(1);
				break;
			case 3:
				blink04.play(1);
				break;
			case 4:
				blink05.play(1);
				break;
			case 5:
				blink06.play(1);
				break;
			case 6:
				blink07.play(1);
				break;
			case 7:
				blink08.play(1);
				break;
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public boolean keyDown(int keycode) {

		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Pointers 5 and above are ignored but still reported as handled.
		if (pointer < 5) {
			touches.get(pointer).touchX = screenX;
			touches.get(pointer).touchY = screenY;
			touches.get(pointer).touched = true;
		}
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer < 5) {
			//タッチ時間が短い場合、カウンタに応じてEye/MovingEye/SiblingEyeを生成する(instantiateする)
			if (touches.get(pointer).getTouchTime() < .5f) {
				if (bgmCounter <= 333) {
					for (int j = 0; j < eyes.length; j++) {
						if (eyes[j] == null) {
							// Screen touch y grows downward while the batch draws with y growing
							// upward, so the y value is flipped against the height read in create.
							eyes[j] = new Eye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
							if (bgmCounter >= 666) {
								blink();
							}
							// The counter advances only when a free slot was found, inside the
							// loop before break.
							bgmCounter += 1;
							break;
						}
					}
				} else if (bgmCounter <= 500) {
					// nextInt(10) <= 5 holds for 0-5, so a MovingEye spawns on 6 of 10 taps and an
					// Eye on the rest.
					if(r.nextInt(10) <= 5) {
						for (int j = 0; j < movingeyes.length; j++) {
							if (movingeyes[j] == null) {
								movingeyes[j] = new MovingEye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
								bgmCounter += 1;
								break;
							}
						}
					} else {
						for (int j = 0; j < eyes.length; j++) {
							if (eyes[j] == null) {
								eyes[j] = new Eye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
								bgmCounter += 1;
								break;
							}
						}
					}
				} else if (bgmCounter <= 666) {
					for (int j = 0; j < movingeyes.length; j++) {
						if (movingeyes[j] == null) {
							movingeyes[j] = new MovingEye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
							bgmCounter += 1;
							break;
						}
					}
				} else if (bgmCounter <= 999) {
					// An even split; the SiblingEye branch also plays a random blink.
					if(r.nextInt(2) == 0){
						for (int j = 0; j < movingeyes.length; j++) {
							if (movingeyes[j] == null) {
								movingeyes[j] = new MovingEye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
								bgmCounter += 1;
								break;
							}
						}
					} else {
						for (int j = 0; j < siblingeyes.length; j++) {
							if (siblingeyes[j] == null) {
								siblingeyes[j] = new SiblingEye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
								blink();
								bgmCounter += 1;
								break;
							}
						}
					}
				} else if (bgmCounter <= 1313) {
					for (int j = 0; j < siblingeyes.length; j++) {
						if (siblingeyes[j] == null) {
							siblingeyes[j] = new SiblingEye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
							blink();
							bgmCounter += 1;
							break;
						}
					}

				} else {
					// For example, at 1314 the counter drops to 0 and this tap spawns an Eye
					// without counting, so the next tap also starts from 0.
					bgmCounter = 0;
					for (int j = 0; j < eyes.length; j++) {
						if (eyes[j] == null) {
							eyes[j] = new Eye(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
							break;
						}
					}
				}
				// Resets in every branch, so a stale time never carries into the pointer's next
				// press.
				touches.get(pointer).initializeTouchTime();

				//タッチ時間が（短いとき～長いとき）の場合、Mouthを生成する(instantiateする)
			} else if (touches.get(pointer).getTouchTime() >= .5f && touches.get(pointer).getTouchTime() < 3f) {
				for (int j = 0; j < mouths.length; j++) {
					if (mouths[j] != null) {
						continue;
					}
					mouths[j] = new Mouth(touches.get(pointer).touchX, h - touches.get(pointer).touchY);
					if (bgmCounter >= 666) {
						// Volume 1, pitch multiplier 4 and a random pan, played only from counter
						// 666 upward.
						noise.play(1, 4, getPan());
					}
					bgmCounter += 1;
					break;
				}
				touches.get(pointer).initializeTouchTime();
			}else{
				// Holds of 3 s or longer spawn nothing and only reset the timer.
				touches.get(pointer).initializeTouchTime();
			}
			// Clears the position and the held flag, so render stops adding time until the next
			// touchDown.
			touches.get(pointer).touchX = 0;
			touches.get(pointer).touchY = 0;
			touches.get(pointer).touched = false;
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	//pointerごとのタッチの詳細な情報保持用クラス
	class TouchInfo {
		public float touchX = 0;
		public float touchY = 0;
		public boolean touched = false;
		private float touchTime = 0;

		public void initializeTouchTime() {
			touchTime = 0;
		}

		public void updateTouchTime(float deltaTime) {
			touchTime += deltaTime;
		}

		public float getTouchTime() {
			return touchTime;
		}
	}

	//キャラクターであるEyeクラスとその詳細な情報を保持するクラス
	class Eye{
		private Animation animation;
		private float stateTime;
		private float x;
		private float y;

		public Eye(float touchX, float touchY) {
			// 13 frames at 0.1 s each, so the animation finishes after 1.3 s.
			animation = new Animation(0.1f, texture1, texture2, texture3, texture4, texture5, texture6, texture7, texture8, texture9, texture10, texture11, texture12, texture13);
			animation.setPlayMode(Animation.PlayMode.NORMAL);
			stateTime = 0;
			x = touchX;
			y = touchY;

		}

		public float getStateTime() {
			return stateTime;
		}

		public void updateTime(float deltaTime) {
			stateTime += deltaTime;
		}

		/**
		 * NORMAL play mode does not loop, so this turns true once stateTime passes frame count
		 * times frame duration, and render then frees the slot.
		 */
		public boolean isDead() {
			return animation.isAnimationFinished(stateTime);
		}

		/**
		 * Restarts the animation by rewinding its clock to zero.
		 */
		public void initialize() {
			stateTime = 0;
		}

		public Animation getAnimation() {
			return animation;
		}

		public float getX(){
			return x;
		}

		public float getY() {
			return y;
		}
	}
	/**
	 * Same lifecycle as Eye, but with a frame sequence that shifts the gaze left and right.
	 */
	class MovingEye{
		private Animation animation;
		private float stateTime;
		private float x;
		private float y;

		public MovingEye(float touchX, float touchY) {
			// 19 frames at 0.07 s each, so it finishes after about 1.33 s.
			animation = new Animation(0.07f, texture1, texture2, texture3, eyeCenter, eyeLeft01,eyeLeft02,eyeLeft03,eyeLeft02,eyeLeft01,eyeCenter,eyeRight01,eyeRight02,eyeRight02,eyeRight01,eyeRight01,eyeRight01, texture3, texture2, texture1);
			animation.setPlayMode(Animation.PlayMode.NORMAL);
			stateTime = 0;
			x = touchX;
			y = touchY;

		}

		public float getStateTime() {
			return stateTime;
		}

		public void updateTime(float deltaTime) {
			stateTime += deltaTime;
		}

		public boolean isDead() {
			return animation.isAnimationFinished(stateTime);
		}

		public void initialize() {
			stateTime = 0;
		}

		public Animation getAnimation() {
			return animation;
		}

		public float getX(){
			return x;
		}

		public float getY() {
			return y;
		}
	}
	/**
	 * Same lifecycle as Eye, with a sequence that alternates left and right images.
	 */
	class SiblingEye{
		private Animation animation;
		private float stateTime;
		private float x;
		private float y;

		public SiblingEye(float touchX, float touchY) {
			// 16 frames at 0.08 s each, so it finishes after 1.28 s.
			animation = new Animation(0.08f, texture1, texture2, texture3, eyeCenter, eyeLeft02,eyeRight02,eyeLeft02,eyeRight02,eyeLeft02,eyeRight02,eyeLeft02,eyeRight02,eyeRight01, texture3, texture2, texture1);
			animation.setPlayMode(Animation.PlayMode.NORMAL);
			stateTime = 0;
			x = touchX;
			y = touchY;

		}

		public float getStateTime() {
			return stateTime;
		}

		public void updateTime(float deltaTime) {
			stateTime += deltaTime;
		}

		public boolean isDead() {
			return animation.isAnimationFinished(stateTime);
		}

		public void initialize() {
			stateTime = 0;
		}

		public Animation getAnimation() {
			return animation;
		}

		public float getX(){
			return x;
		}

		public float getY() {
			return y;
		}
	}
	//Mouthクラスとその詳細な情報を保持するクラス
	class Mouth{
		private Animation animation;
		private float stateTime;
		private float x;
		private float y;

		public Mouth(float touchX, float touchY) {
			// 9 frames at 0.02 s each, so a mouth lasts only 0.18 s.
			animation = new Animation(0.02f, mouth1, mouth2, mouth3, mouth4, mouth5, mouth6, mouth7, mouth8, mouth9);
			animation.setPlayMode(Animation.PlayMode.NORMAL);
			stateTime = 0;
			x = touchX;
			y = touchY;

		}

		public float getStateTime() {
			return stateTime;
		}

		public void updateTime(float deltaTime) {
			stateTime += deltaTime;
		}

		public boolean isDead() {
			return animation.isAnimationFinished(stateTime);
		}

		public void initialize() {
			stateTime = 0;
		}

		public Animation getAnimation() {
			return animation;
		}

		public float getX(){
			return x;
		}

		public float getY() {
			return y;
		}
	}
}
