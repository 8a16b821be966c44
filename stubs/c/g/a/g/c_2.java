// Stand-in for c.g.a.g.c_2, the obfuscated RotationSpeedInitializer of the Leonids particle library:
// the range of the particles' rotation speed, in degrees per second. The stand-in f only keeps it.
package c.g.a.g;

public class c_2 {

    public final float minRotationSpeed, maxRotationSpeed;

    public c_2(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
    }
}
