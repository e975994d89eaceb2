/*
 * Stand-in for jRegistryKey's ValueType (see RegistryKey): the registry keeps text values only.
 */
package ca.beq.util.win32.registry;

public class ValueType {

	public static final ValueType REG_SZ = new ValueType();

	private ValueType() {
	}
}
