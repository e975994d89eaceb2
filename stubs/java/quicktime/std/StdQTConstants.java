/*
 * Stand-in for quicktime.std.StdQTConstants (QuickTime for Java): ConverterMac implements it and
 * uses none of its constants.
 */
package quicktime.std;

public interface StdQTConstants {
}
