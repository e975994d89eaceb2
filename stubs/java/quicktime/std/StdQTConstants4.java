/*
 * Stand-in for quicktime.std.StdQTConstants4 (QuickTime for Java): ConverterMac implements it and
 * uses none of its constants.
 */
package quicktime.std;

public interface StdQTConstants4 {
}
