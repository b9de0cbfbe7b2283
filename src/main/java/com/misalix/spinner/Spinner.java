/*
 * Builds and rebuilds a spinner's physics bodies from its rube scene and atlas, then tunes them
 * with the values in SpinnerData. create loads a new instance through a loader hook. switchSpinner
 * destroys the current bodies and loads another spinner's scene at the same position.
 * cacheProperty binds body to the body named "spin" and keeps its mass and inertia for later
 * reads.
 */
package com.misalix.spinner;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.MassData;
import com.badlogic.gdx.physics.box2d.World;
import com.misalix.platform.PlatformDC;
import com.misalix.rube.BodyData;
import com.misalix.rube.Box2dLoader;

public class Spinner extends BoxObject {
	SpinnerData spinnerData;

	/**
	 * Mass and rotational inertia of the "spin" body, copied in cacheProperty; SpinnerListener
	 * divides drag torque by I.
	 */
	float mass, I;

	private Spinner() {
	}

	/**
	 * Position, angle and both velocities are read from body before destroy() runs. The hook then
	 * writes them, plus the new data's damping, into the new "spin" definition, so the replacement
	 * keeps the current motion. After the body is built, the hook sets its inertia.
	 */
	private Spinner clone_load_(final SpinnerData spinnerData, World world) {
		final Body b = body;

		Vector2 position = new Vector2(b.getPosition());
		final float angle = b.getAngle(), angularVelocity = b
				.getAngularVelocity();
		// Taken from the incoming data at the player's current level, not from the spinner being
		// replaced.
		final float angularDamping = spinnerData.getDamping();
		final Vector2 linearVelocity = new Vector2(b.getLinearVelocity());

		Box2dLoader.Hook hook = new Box2dLoader.HookAdapter() {
			@Override
			public void preLoadBody(BodyData bd, BodyDef def) {
				if (bd.getName().equals("spin")) {
					def.angle = angle;
					def.angularVelocity = angularVelocity;
					def.linearVelocity.set(linearVelocity);
					def.angularDamping = angularDamping;
				}
			}

			@Override
			public void postLoadBody(BodyData bd, Body body) {
				if (bd.getName().equals("spin")) {
					MassData md = body.getMassData();
					md.I = spinnerData.getInertia();
					body.setMassData(md);
				}
			}
		};

		destroy();
		load(spinnerData, world, position, phy2pix, hook);

		return this;
	}

	/**
	 * Damping and inertia are set only on the "spin" body after it is built; other bodies keep
	 * their scene values.
	 */
	public static Spinner create(final SpinnerData spinnerData, World world,
			Vector2 position, float phy2pix) {
		Spinner spinner = new Spinner();
		Box2dLoader.Hook hook = new Box2dLoader.HookAdapter() {
			@Override
			public void postLoadBody(BodyData data, Body body) {
				if (data.getName().equals("spin")) {
					body.setAngularDamping(spinnerData.getDamping());
					MassData md = body.getMassData();
					md.I = spinnerData.getInertia();
					body.setMassData(md);
				}
			}
		};
		spinner.load(spinnerData, world, position, phy2pix, hook);
		// With sleeping off, the spin body stays simulated even while slow or at rest.
		spinner.body.setSleepingAllowed(false);

		spinner.spinnerData = spinnerData;

		return spinner;
	}

	private void load(SpinnerData data, World world, Vector2 position,
			float phy2pix, Box2dLoader.Hook hook) {
		SpinnerTextureLoader stl = PlatformDC.get().getSpinnerLoader();
		TextureAtlas atlas = stl.load_get(data.id);
		load(data.getRubeName(), world, position, phy2pix, hook, atlas);
	}

	@Override
	void cacheProperty() {
		body = findBodyByName("spin");
		mass = body.getMass();
		I = body.getInertia();
	}

	public float getMass() {
		return mass;
	}

	public SpinnerData getSpinnerData() {
		return spinnerData;
	}

	/**
	 * spinnerData is updated only after loading, so it still names the previous spinner during the
	 * load.
	 */
	Spinner switchSpinner(SpinnerData data, World world) {
		clone_load_(data, world);
		this.spinnerData = data;
		return this;
	}

	private void load(SpinnerData data, World world, Vector2 position,
			float phy2pix) {
		load(data, world, position, phy2pix, null);
	}

	/**
	 * Unlike the two-argument form, this keeps only the position; angle, velocities and mass
	 * settings come from the caller's hook or the scene.
	 */
	Spinner switchSpinner(SpinnerData data, World world, Box2dLoader.Hook hook) {
		clone_load_(data, world, hook);
		this.spinnerData = data;
		return this;
	}

	public static Spinner create(SpinnerData spinnerData, World world,
			Vector2 position, float phy2pix, Box2dLoader.Hook hook) {
		Spinner spinner = new Spinner();
		spinner.load(spinnerData, world, position, phy2pix, hook);
		spinner.body.setSleepingAllowed(false);

		spinner.spinnerData = spinnerData;

		return spinner;
	}

	private Spinner clone_load_(SpinnerData data, World world,
			Box2dLoader.Hook hook) {
		Vector2 position = new Vector2(body.getPosition());

		destroy();
		load(data, world, position, phy2pix, hook);
		return this;
	}
}
