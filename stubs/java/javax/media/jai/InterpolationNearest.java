/*
 * Stand-in for javax.media.jai.InterpolationNearest (Java Advanced Imaging): asks the "scale"
 * operation of JAI for nearest-neighbour sampling, the only kind it offers.
 */
package javax.media.jai;

public class InterpolationNearest {
}
