package c.f.b;

/**
 * Only the type of a field that nothing reads.
 */
public class a_2 {
}
