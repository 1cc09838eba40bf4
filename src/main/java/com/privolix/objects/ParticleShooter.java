/*
 * Emits batches of particles into a ParticleSystem. Each particle starts at the shooter's position
 * plus a random offset from a fixed box and carries the one colour. It moves along the base
 * direction after a random turn and a random speed-up. The rotation matrix and the turned vector
 * are scratch arrays reused for every particle, so calls to addParticles on one shooter must not
 * overlap.
 */
package com.privolix.objects;

import android.opengl.Matrix;

import com.privolix.util.Geometry;

import java.util.Random;

/**
 * Shoots particles of one colour along a direction, each turned and sped up at random.
 */
public class ParticleShooter
{
    /**
     * KRenderer's particle camera looks down -z from 10 above and 1 behind the shooter, so each
     * particle starts in this box about the shooter: high in that camera's view, where it falls
     * for its first seconds.
     */
    private static final float[] SPREAD_MIN = {-1.5f, -10f, -46f};
    private static final float[] SPREAD_MAX = {1.5f, -5f, -26f};

    private final Geometry.Point position;
    private final float[] direction;
    private final int color;
    private final float angleVariance;
    private final float speedVariance;

    private final Random random = new Random();
    private final float[] rotationMatrix = new float[16];
    private final float[] turned = new float[4];

    public ParticleShooter(Geometry.Point position, Geometry.Vector direction, int color, float angleVarianceInDegrees, float speedVariance)
    {
        this.position = position;
        // A w of 0 makes multiplyMV treat this as a direction, so only the rotation part of the
        // matrix applies to it.
        this.direction = new float[]{direction.x, direction.y, direction.z, 0f};
        this.color = color;
        this.angleVariance = angleVarianceInDegrees;
        this.speedVariance = speedVariance;
    }

    public void addParticles(ParticleSystem particleSystem, float currentTime, int count)
    {
        for (int i = 0; i < count; i++)
        {
            // A turn by up to the angle variance about a random axis.
            Matrix.setRotateM(rotationMatrix, 0, random.nextFloat() * angleVariance,
                    random.nextFloat() - 0.5f, random.nextFloat() - 0.5f, random.nextFloat() - 0.5f);
            Matrix.multiplyMV(turned, 0, rotationMatrix, 0, direction, 0);
            // The factor runs from 1 up to 1 + speedVariance; with a variance of 1 and a direction
            // of length 0.5, the particle's speed lies between 0.5 and 1.
            float speed = 1f + random.nextFloat() * speedVariance;

            particleSystem.addParticle(
                    new Geometry.Point(position.x + spread(0), position.y + spread(1), position.z + spread(2)),
                    color,
                    new Geometry.Vector(turned[0] * speed, turned[1] * speed, turned[2] * speed),
                    currentTime);
        }
    }

    private float spread(int axis)
    {
        // Uniform in [min, max): on axis 1 a draw of 0.4 gives -10 + 0.4 * 5 = -8.
        return SPREAD_MIN[axis] + random.nextFloat() * (SPREAD_MAX[axis] - SPREAD_MIN[axis]);
    }
}
