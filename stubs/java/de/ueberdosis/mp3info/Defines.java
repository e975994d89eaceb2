/*
 * Stand-in for de.ueberdosis.mp3info.Defines (mp3info 1.6): examples.id3d implements it and uses
 * none of its constants.
 */
package de.ueberdosis.mp3info;

public interface Defines {
}
