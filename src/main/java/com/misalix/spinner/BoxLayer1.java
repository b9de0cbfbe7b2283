/*
 * Runs one round of a touch-driven spinner game on a Box2D world with zero gravity. Drags captured
 * by the inner listener become angular impulses on the spinner's body. act steps the world only
 * while the shared screen state is 2, then checks whether the spinner has slowed enough to end the
 * round. The screen state works as a shared state machine: 1 waits for the first real drag, 2 is
 * running, 3 is set by a pause message, and 4 is set when the round ends. initWorld, a spinner
 * creation method and then addHandler must run in that order, because addHandler builds the score
 * logic from the current spinner.
 */
package com.misalix.spinner;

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
import com.badlogic.gdx.utils.Disposable;
import com.misalix.platform.Bundle;
import com.misalix.platform.FlurryMessage;
import com.misalix.platform.Hub;
import com.misalix.platform.PlatformDC;
import com.misalix.platform.PlatformUtils;
import com.misalix.platform.Settings;
import com.misalix.rube.Box2dLoader;
import com.misalix.rube.ImageDrawer;

public class BoxLayer1 extends Group implements 
													Hub.Listener<Bundle>, 
													Disposable,
													GameLayer
												{
	@Override
	public long getScore() {
		return logic.getScore(); 
	}

	@Override
	public long getBestScore() {
		return settings.getFreeBestScore();
	}
	
	Settings settings;
	MyListener listener;
	private World world; // 一个 Layer 图层中仅有一个 world
	private Spinner spinner;
	
	/**
	 * Seconds the spinner must stay at or below the minimum angular speed before the round ends.
	 */
	final float check_interval = 0.5f;
	/**
	 * Idle time accumulated below the minimum speed; reset when the spinner speeds up again or a
	 * round starts.
	 */
	float check_elapsed = 0;
	ScoreLogic logic;
	
	float running_time_elapsed;
	/**
	 * Millisecond time of the first drag handled while waiting or running, or -1 before it.
	 */
	private long startTime = -1;
	/**
	 * Scratch vector reused for drag deltas, gravity and default positions, so its value holds
	 * only until the next call that sets it.
	 */
	final Vector2 v2 = new Vector2();
	private AbstractSpinnerScreen screen;
	
	/**
	 * Follows one pointer at a time: its id, plus the last stage-space offset from the spinner
	 * centre and its timestamp, which each drag uses to compute the next impulse.
	 */
	class MyListener extends InputListener {
		Vector2 lastPointer = new Vector2();
		long lastTimestamp;
		/**
		 * -1 means no pointer is captured.
		 */
		int pointer = -1;
		
		void setPointer(InputEvent ev) {
			Spinner spinner = getSpinner();
			Vector2 center = spinner.getPositionInPixel(null);
			lastPointer.set(ev.getStageX() - center.x, ev.getStageY() - center.y);
		}
		
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointerId, int button) {
			boolean res = true;
			// A touch is claimed only when none is held and the round is waiting or running;
			// returning false means this listener gets no drag or up events for that touch.
			if (pointer ==-1 && (isState((short) 2) || isState((short) 1))) {
				pointer = pointerId;

				Spinner spinner = getSpinner();
				Vector2 center = spinner.getPositionInPixel(null);
				lastPointer.set(event.getStageX() - center.x, event.getStageY() - center.y);
				lastTimestamp = System.currentTimeMillis();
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
					 // Moves with squared length under 30 (about 5.5 pixels) return before the
					 // baseline is updated, so small jitters add up instead of starting the round.
					 if (v2.len2() < 30) return;
					 onStart();
				 }
				 
				// 这个因子用来屏蔽在定点附近的操作
				 float factor = r2(v2);
				 
				// τ1 = r X f						// r: this.lastPointer 
				float k = lastPointer.crs(v2) / spinner.I * factor;
				
				long thisTimestamp = System.currentTimeMillis();
				// dt is the real time between drag events, and the impulse is k * dt with k = (r ×
				// d) / I * factor. Example: r = (100, 0), d = (0, 20) gives a cross product of
				// 2000 and a factor of 10 * 4 * 400 / 230400 ≈ 0.069.
				float dt = (thisTimestamp - lastTimestamp) / 1000f;
				
				// The current point becomes the baseline only after a handled drag, so the next
				// delta is measured from here.
				this.lastPointer.set(event.getStageX() - center.x, event.getStageY() - center.y);
				this.lastTimestamp = thisTimestamp;
				
				// The sign of the cross product sets the direction: counter-clockwise drags around
				// the centre give a positive impulse.
				tryApply(spinner.body, k * dt);
			}
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointerId, int button) {
			// Clears the capture so the next touchDown can claim a pointer.
			this.pointer = -1;
		}
	}
	
	/**
	 * Returns 10 * min(4 * len2 / 230400, 1), which lies in 0..10. A 120-pixel drag gives 4 *
	 * 14400 / 230400 = 0.25, so 2.5; drags of 240 pixels or more hit the cap of 10.
	 */
	static float r2(Vector2 v) {
		float r2 = v.len2();
		// r 以及 惯性矩，都是和像素相关的量
		return 10 * Math.min(4 * r2 / 230400f, 1);
	}

	/**
	 * Runs from the first drag that passes the jitter filter. It announces the start on the hub,
	 * sends level and equipped-spinner analytics events, switches the screen to running and starts
	 * sound 0.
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
		
		// State 2 is what lets act step the world and lets check_spinning run.
		screen.state = 2;
		check_elapsed = 0;
		
		PlatformDC.get().getPlayer().play(0, true);
	}

	/**
	 * Announces the end on the hub, hands the final score to settings and stops sound 0.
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
		return spinner;
	}
	
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor res = super.hit(x, y, touchable);
		// 确保这个图层中的所有的触摸事件都由 this actor 来处理
		return res != null ? res : this;
	}
	
	/**
	 * Subscription is deferred to an action that runs on the first act; the action returns true,
	 * so it runs only once.
	 */
	public BoxLayer1(AbstractSpinnerScreen screen) {
		this.screen = screen;
		settings = PlatformDC.get().getSettings();
		addAction(new Action() {
			@Override
			public boolean act(float delta) {
				BoxLayer1.this.onEnter();
				return true;
			}
		});
	}

	void onEnter() {
		Hub hub = PlatformDC.get().getHub();
		// 22: pause, 21: resume
		hub.subscribe(this, MessageChannels.UI_PAUSE, MessageChannels.UI_RESUME);
	}
	
	/**
	 * Zero gravity, so the spinner turns only from the impulses applied by drags.
	 */
	void initWorld() {
		this.world = new World(v2.set(0, 0), false);
	}

	/**
	 * Both overloads pick the spinner data at the equipped index. phyPos is already in physics
	 * units, unlike the pixel position that addSpinner takes.
	 */
	void initSpinner(Vector2 phyPos) {
		PlatformDC dc = PlatformDC.get();
		Settings settings = dc.getSettings();
		int equipped = settings.getEquipIndex();
		SpinnerData spinnerData = dc.getSpinnerDataArray().get(equipped);
		spinner = Spinner.create(spinnerData, world, phyPos, screen.phy2pix);
	}
	
	void initSpinner(Box2dLoader.Hook hook, Vector2 phyPos) {
		PlatformDC dc = PlatformDC.get();
		Settings settings = dc.getSettings();
		int equipped = settings.getEquipIndex();
		SpinnerData spinnerData = dc.getSpinnerDataArray().get(equipped);
		spinner = Spinner.create(spinnerData, world, phyPos, screen.phy2pix, hook);
	}
	
	/**
	 * Only positive per-frame scores are added to settings.
	 */
	void updateScore(float delta) {
		long score = logic.calculateScore(delta);
		if (score > 0)
			settings.addScore(score);
	}
	
	// 1. judge success or failed: 
	// 2. calculate the score
	void check_spinning(float delta) {
		// Only in the running state; while waiting, paused or finished, neither timer advances.
		if (screen.state == 2) {
			running_time_elapsed += delta;
			Body body = spinner.body;
			float w = body.getAngularVelocity();
			final float min_rotation = 0.08f;
			// Example: at |w| = 0.05 with 1/60 s frames, idle time reaches 0.5 after about 30
			// frames and the round ends. Any faster frame resets it.
			if (Math.abs(w) <= min_rotation) { // 低头等待，低头计数
				check_elapsed += delta;
					if (check_elapsed >= check_interval) {
						// State 4 is set before onEnd, so later frames do not end the round again.
						screen.state = 4;
						onEnd();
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
	
	 /**
	  * omega is applied as an angular impulse, not as a velocity; waking the body makes a sleeping
	  * spinner respond.
	  */
	 void tryApply(Body body, float omega) {
		 body.applyAngularImpulse(omega, true);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Spinner images are drawn after the children, so they appear on top.
		draw_box2d_layer(batch, parentAlpha);
	}
	
	void draw_box2d_layer(Batch batch, float parentAlpha) {
		if (spinner != null)
		{
			ImageDrawer drawer = spinner.getDrawer();
			if (drawer != null)
				drawer.draw(batch, parentAlpha);
		}
	}
	
	void addHandler() {
		setTouchable(Touchable.enabled);
		// The layer covers 480 by 800 pixels from the origin.
		setBounds(0, 0, 480, 800);
		listener = new MyListener();
		addListener(listener);
		// A spinner must already exist, since ScoreLogic receives it here.
		logic = new ScoreLogic(getSpinner());
	}
	
	public void addSpinner(SpinnerData data, Box2dLoader.Hook loader_hook) {
		// Default centre in pixels; the overload scales v2 in place to physics units.
		addSpinner(data, v2.set(240, 420), loader_hook);
	}
	
	public void addSpinner(SpinnerData data, Vector2 pix, Box2dLoader.Hook loader_hook) {
		// Converts to physics units in place, so the caller's vector is changed.
		pix.scl(screen.pix2phy);
		spinner = Spinner.create(data, world, pix, screen.phy2pix, loader_hook);
	}
	
	// 对转盘换皮
	void switchSpinner(SpinnerData spinnerData) {
		Spinner spinner = getSpinner();
		spinner.switchSpinner(spinnerData, world);
	}

	@Override
	public boolean receiveMessage(int msgCode, Bundle arg) {
		boolean handled = false;
		// Messages are ignored while the layer has no parent.
		if (getParent() != null) {
			switch (msgCode) {
			case MessageChannels.UI_RESUME:
				// Resume returns only a paused round to running; audio resumes either way.
				if (screen.isState((short) 3))
					screen.setState((short) 2);
				PlatformDC.get().getPlayer().resumeAll();
				handled = true;
				break;
			case MessageChannels.UI_PAUSE:
				// Pause affects only a running round; audio pauses either way.
				if (screen.isState((short) 2))
					screen.setState((short) 3);
				PlatformDC.get().getPlayer().pauseAll();
				handled = true;
				break;
			}
		}
		return handled;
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
