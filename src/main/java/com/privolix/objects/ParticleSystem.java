/*
 * Keeps particles in a ring of fixed capacity, ten interleaved floats each, in a Java array
 * mirrored into a native VertexArray. addParticle writes one slot in both, copying only that slot
 * to native memory. bindData points the particle program's attributes at this layout, and draw
 * issues one point per live particle.
 */
package com.privolix.objects;

import android.graphics.Color;

import com.privolix.laxmi.Constants;
import com.privolix.programs.ParticleSP;
import com.privolix.util.Geometry;
import com.privolix.util.VertexArray;

import static android.opengl.GLES20.GL_POINTS;
import static android.opengl.GLES20.glDrawArrays;

/**
 * Holds up to maxParticleCount particles. When it is full, each new particle replaces the oldest.
 */
public class ParticleSystem
{
    // Position (3), colour (3), direction (3) and start time (1) of each particle.
    static final int TOTAL_COMPONENT_COUNT = 10;

    /**
     * Byte distance between consecutive particles, which GL needs to step through the interleaved
     * attributes.
     */
    private static final int STRIDE = TOTAL_COMPONENT_COUNT * Constants.BYTES_PER_FLOAT;

    final float[] particles;
    private final VertexArray vertexArray;
    private final int maxParticleCount;

    int currentParticleCount;
    private int nextParticle;

    public ParticleSystem(int maxParticleCount)
    {
        // maxParticleCount must be positive: with 0, the modulo in addParticle divides by zero.
        particles = new float[maxParticleCount * TOTAL_COMPONENT_COUNT];
        vertexArray = new VertexArray(particles);
        this.maxParticleCount = maxParticleCount;
    }

    public void addParticle(Geometry.Point position, int color, Geometry.Vector direction, float particleStartTime)
    {
        final float[] particle = {
                position.x, position.y, position.z,
                Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f,
                direction.x, direction.y, direction.z,
                particleStartTime};
        final int particleOffset = nextParticle * TOTAL_COMPONENT_COUNT;
        System.arraycopy(particle, 0, particles, particleOffset, TOTAL_COMPONENT_COUNT);
        vertexArray.updateBuffer(particles, particleOffset, TOTAL_COMPONENT_COUNT);

        // With a capacity of 2, the third particle lands in slot 0 (nextParticle = 2 % 2 = 0) and
        // overwrites the first, while the count stays at 2.
        currentParticleCount = Math.min(currentParticleCount + 1, maxParticleCount);
        nextParticle = (nextParticle + 1) % maxParticleCount;
    }

    public void bindData(ParticleSP particleProgram)
    {
        // Offsets 0, 3, 6 and 9 are in floats and follow the order in which addParticle writes
        // each particle.
        vertexArray.setVertexAttribPointer(0, particleProgram.aPositionLocation, 3, STRIDE);
        vertexArray.setVertexAttribPointer(3, particleProgram.aColorLocation, 3, STRIDE);
        vertexArray.setVertexAttribPointer(6, particleProgram.aDirectionVectorLocation, 3, STRIDE);
        vertexArray.setVertexAttribPointer(9, particleProgram.aParticleStartTimeLocation, 1, STRIDE);
    }

    public void draw()
    {
        // Before the ring wraps, slots 0 to count - 1 are exactly the ones written; after it
        // wraps, the count equals the capacity, so every slot is drawn.
        glDrawArrays(GL_POINTS, 0, currentParticleCount);
    }
}
