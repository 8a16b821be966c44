// Stand-in for c.g.a.g.a_2, the obfuscated AccelerationInitializer of the Leonids particle library:
// the range of the particles' acceleration and its angle in degrees. The stand-in f only keeps it.
package c.g.a.g;

public class a_2 {

    public final float minAcceleration, maxAcceleration;
    public final int minAngle, maxAngle;

    public a_2(float minAcceleration, float maxAcceleration, int minAngle, int maxAngle) {
        this.minAcceleration = minAcceleration;
        this.maxAcceleration = maxAcceleration;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }
}
