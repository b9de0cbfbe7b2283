/*
 * Runs a limited-touch variant of the spinner round on a Box2D world that is created in the
 * constructor. Each touch first asks ScoreLogic2 whether another spin is allowed (the limit is set
 * to 5). Drags on an accepted touch then become angular impulses on the first spinner in the list.
 * act steps the world only in screen state 2, and the round ends only once the logic reports its
 * limit reached and the first spinner has stayed slow for half a second. spinners and drawers are
 * filled together, and setup must run before any touch, because it adds the spinner and then
 * builds the logic and the counter label.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.misalix.common.actor.FontActor;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.ImageDrawer;

public class BoxLayer2 extends Group implements GameLayer, Hub.Listener<Bundle>, Disposable {
	
	ScoreLogic2 logic;
	
	/**
	 * Layer width and height in pixels; r2 also uses W * H as its normalising area.
	 */
	static final float W = 480.0f;
	
	static final float H = 400.0f;
	
	@Override
	public long getScore() { return logic.getScore(); }

	@Override
	public long getBestScore() { return settings.getFreeBestScore(); }
	
	World world; // 一个 Layer 图层中仅有一个 world
	
	final float check_interval = 0.5f;	// 500 ms
	float check_elapsed = 0;
	float running_time_elapsed;
	Settings settings;
	FontActor spinning_text;
	/**
	 * Buffer handed to spinning_text; updateSpinningText rewrites it in place.
	 */
	StringBuilder spinning_text_buffer = new StringBuilder(12);
	MyListener listener;
	
	/**
	 * Drawers are drawn in insertion order; switchSpinner swaps the first spinner's entry.
	 */
	private Array<ImageDrawer> drawers = new Array<ImageDrawer>();
	/**
	 * Only the first spinner receives drag impulses and the speed check.
	 */
	private Array<Spinner> spinners = new Array<Spinner>();
	
	private long startTime = -1;
	final Vector2 v2 = new Vector2();
	private AbstractSpinnerScreen screen;
	
	class MyListener extends InputListener {
		Vector2 lastPointer = new Vector2();
		long lastTimestamp;
		int pointer = -1;
		
		void setPointer(InputEvent ev) {
			Spinner spinner = getSpinner();
			Vector2 center = spinner.getPositionInPixel(null);
			lastPointer.set(ev.getStageX() - center.x, ev.getStageY() - center.y);
		}
		
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointerId, int button) {
			// res starts false, so a touch is also refused when the logic allows no further spin.
			boolean res = false;
			if (pointer ==-1 && (isState((short) 2) || isState((short) 1))) {
				// A spin is used on touchDown, before any drag, so a tap with no drag still counts
				// against the limit. The idle timer and the counter text reset with it.
				if (logic.tryAddSpinning()) {
					check_elapsed = 0;
					updateSpinningText();
					pointer = pointerId;
					
					Spinner spinner = getSpinner();
					Vector2 center = spinner.getPositionInPixel(null);
					lastPointer.set(event.getStageX() - center.x, event.getStageY() - center.y);
					lastTimestamp = System.currentTimeMillis();
					res = true;
				}
			}  else {
				res = false;
			}
			return res;
		}

		@Override
		public void touchDragged(InputEvent event, float x, float y, int pointerId) {
			if (pointer == pointerId
				&& (isState((short) 2) || isState((short) 1))) {
				if (startTime < 0)
					startTime = System.currentTimeMillis();
				Spinner spinner = getSpinner();
				Vector2 center = spinner.getPositionInPixel(null);
				 // Drag delta since the last handled event, with both points measured relative to
				 // the spinner centre.
				 v2.set(event.getStageX() - center.x, event.getStageY() - center.y)
			 				.sub(this.lastPointer);

				 // state 1: waiting for the first valid drag
				 if (screen.state == 1) {
					 // Squared moves under 30 return before the baseline is updated, so jitter
					 // adds up rather than starting the round.
					 if (v2.len2() < 30) return;
					 onStart();
				 }
				 
				// 这个因子用来屏蔽在定点附近的操作
				 float factor = r2(v2);
				 
				// τ1 = r X f						// r: this.lastPointer 
				float k = lastPointer.crs(v2) / spinner.I * factor;
				
				long thisTimestamp = System.currentTimeMillis();
				// Impulse is k * dt, with k = (r × d) / I * factor and dt the real time between
				// drag events.
				float dt = (thisTimestamp - lastTimestamp) / 1000f;
				
				// The baseline moves only after a handled drag.
				this.lastPointer.set(event.getStageX() - center.x, event.getStageY() - center.y);
				this.lastTimestamp = thisTimestamp;
				
				tryApply(spinner.body, k * dt);
			}
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointerId, int button) {
			this.pointer = -1;
		}
	}
	
	/**
	 * Returns 10 * min(4 * len2 / (W * H), 1), with W * H = 192000. A 120-pixel drag gives 4 *
	 * 14400 / 192000 = 0.3, so 3; the cap of 10 is reached at a squared length of 48000, about 219
	 * pixels.
	 */
	static float r2(Vector2 v) {
		float r2 = v.len2();
		// r 以及 惯性矩，都是和像素相关的量
		return 10 * Math.min(4 * r2 / (W * H), 1);
	}

	/**
	 * Runs from the first drag past the jitter filter. It announces the start, sends analytics
	 * events, switches the screen to running and starts sound 0.
	 */
	void onStart() {
		Hub hub = PlatformDC.get().getHub();
		hub.sendMessage(null, MessageChannels.START_GAME);
		
		Settings settings = PlatformDC.get().getSettings();
		int lv = settings.lv();
		
		FlurryMessage fm = FlurryMessage.level("level_start", lv);
		PlatformUtils.flurry(fm);
		int equip = settings.getEquipIndex();
		
		fm = FlurryMessage.make("MISSION", "spinner", "idx_" + equip);
		PlatformUtils.flurry(fm);
		
		screen.state = 2;
		check_elapsed = 0;
		
		PlatformDC.get().getPlayer().play(0, true);
	}

	/**
	 * Announces the end, hands the final score to settings and stops sound 0.
	 */
	void onEnd() {
		Hub hub = PlatformDC.get().getHub();
		hub.sendMessage(null, MessageChannels.END_GAME);
		
		settings.checkoutFinalScore_free(logic.getScore());
		PlatformDC.get().getPlayer().stopSound(0);
	}
	
	boolean isState(short state) {
		return screen.state == state;
	}
	
	Spinner getSpinner() {
		// Returns null when no spinner has been added.
		return spinners.size == 0 ? null : spinners.first();
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor res = super.hit(x, y, touchable);
		// 确保这个图层中的所有的触摸事件都由 this actor 来处理
		return res != null ? res : this;
	}
	
	/**
	 * The world exists from construction, so spinners can be added right away; subscription waits
	 * for the first act.
	 */
	public BoxLayer2(AbstractSpinnerScreen screen) {
		this.screen = screen;
		settings = PlatformDC.get().getSettings();
		initWorld(0, 0);
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				BoxLayer2.this.onEnter();
				return true;
			}
		});
	}

	void onEnter() {
		Hub hub = PlatformDC.get().getHub();
		// 22: pause, 21: resume
		hub.subscribe(this, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
	}
	
	void init0() {} // do nothing
	
	/**
	 * gx and gy set the gravity; the constructor passes zero.
	 */
	void initWorld(float gx, float gy) {
		this.world = new World(v2.set(gx, gy), false);
	}

	/**
	 * Default centre in pixels, which addSpinner scales in place.
	 */
	void setup(Box2dLoader.Hook hook) {
		setup(hook, v2.set(240, 420));
	}
	
	/**
	 * Adds the equipped spinner first, because addHandler builds the logic from it.
	 */
	void setup(Box2dLoader.Hook hook, Vector2 center) {
		PlatformDC dc = PlatformDC.get();
		Settings settings = dc.getSettings();
		int equipped = settings.getEquipIndex();
		SpinnerData spinnerData = dc.getSpinnerDataArray().get(equipped);
		addSpinner(spinnerData, center, hook);
		
		addHandler();
	}
	
	public void addSpinner(SpinnerData data, Vector2 pix, Box2dLoader.Hook loader_hook) {
		// Converts to physics units in place, so the caller's vector is changed.
		pix.scl(screen.pix2phy);
		Spinner spinner = Spinner.create(data, world, pix, screen.phy2pix, loader_hook);
		
		spinners.add(spinner);
		// The drawer is added together with its spinner, so draw covers every spinner added here.
		drawers.add(spinner.getDrawer());
	}
	
	void updateScore(float delta) {
		long score = logic.calculateScore(delta);
		if (score > 0)
			settings.addScore(score);
	}
	
	// 1. judge success or failed: 
	// 2. calculate the score
	void check_spinning(float delta) {
		// Only in the running state; other states freeze both timers.
		if (screen.state == 2) {
			running_time_elapsed += delta;
			// Requires at least one spinner, because libGDX Array.first throws on an empty array.
			Body body = spinners.first().body;
			float w = body.getAngularVelocity();
			final float min_rotation = 0.05f;
			
			if (Math.abs(w) <= min_rotation) { // 低头等待，低头计数
				check_elapsed += delta;
				// While spins remain, idle time grows but never ends the round. Idle time counted
				// before the limit is reached still counts, since only a fast frame or an accepted
				// touch resets it.
				if (logic.isReachLimit()) {
					if (check_elapsed >= check_interval) {
						// State 4 is set before onEnd, so the round ends only once.
						screen.state = 4;
						onEnd();
					}
				}
			} else {
				updateScore(delta);
				check_elapsed = 0;
			}
		}
	}
	
	boolean shouldUpdateWorld() {
		return screen.state == 2;
	}
	
	@Override
	public void act(float delta) {
		// Actions run first, so the deferred subscription happens before the first world step.
		super.act(delta);
		if (shouldUpdateWorld())
			world.step(delta, 10, 10);
		check_spinning(delta);
	}
	
	 void tryApply(Body body, float omega) {
		 body.applyAngularImpulse(omega, true);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		draw_box2d_layer(batch, parentAlpha);
	}
	
	void draw_box2d_layer(Batch batch, float parentAlpha) {
		// Later drawers are drawn over earlier ones.
		for (ImageDrawer drawer:drawers)
				drawer.draw(batch, parentAlpha);
	}
	
	private void addSpinner(Spinner that) {
		spinners.add(that);
	}

	@Override
	public boolean receiveMessage(int msgCode, Bundle arg) {
		boolean handled = false;
		// Messages are ignored while the layer has no parent.
		if (getParent() != null) {
			switch (msgCode) {
			case MessageChannels.UI_RESUME:
				// Resume returns only a paused round to running; audio resumes either way.
				if (screen.state == 3)
					screen.state = 2;
				PlatformDC.get().getPlayer().resumeAll();
				handled = true;
				break;
			case MessageChannels.UI_PAUSE:
				// Pause affects only a running round; audio pauses either way.
				if (screen.state == 2)
					screen.state = 3;
				PlatformDC.get().getPlayer().pauseAll();
				handled = true;
				break;
			}
		}
		return handled;
	}

	/**
	 * Produces text such as "spin: 3/5" from the logic's remaining count and its limit.
	 */
	void updateSpinningText() {
		spinning_text_buffer.setLength(0);
		spinning_text_buffer.append("spin: ").append(logic.getLeftCount())
			.append('/').append(logic.getLimit());
	}
	
	 // 对转盘换皮
	 void switchSpinner(SpinnerData spinnerData) {
			Spinner spinner = getSpinner();
			drawers.removeValue(spinner.getDrawer(), true);
			spinner.switchSpinner(spinnerData, world);
			drawers.add(spinner.getDrawer());
	}
	 
		/**
		 * Sets the bounds to W by H and builds ScoreLogic2 on the first spinner with a limit of 5.
		 * It fills the counter text before the label that shows it is created, then places the
		 * label at (W/2, 90) through Helper.add.
		 */
		void addHandler() {
			setTouchable(Touchable.enabled);
			setBounds(0, 0, W, H);
			listener = new MyListener();
			addListener(listener);
			logic = new ScoreLogic2(getSpinner());
			logic.initLimit(5);
			updateSpinningText();
			BitmapFont font = PlatformDC.get().tryGetBMF("font/font.fnt");
			spinning_text = new FontActor(font, spinning_text_buffer);
			Helper.add(this, spinning_text, W * 0.5f, 90);
		}
	 
	 @Override
	public void dispose() {
		// Nulling the world makes a second dispose call do nothing.
		if (world != null) {
			world.dispose();
			world = null;
		}
	}
}
