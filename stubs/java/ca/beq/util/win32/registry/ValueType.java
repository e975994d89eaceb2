package ca.beq.util.win32.registry;

/**
 * Stand-in for jRegistryKey's ValueType (see RegistryKey): the registry keeps text values only.
 */
public class ValueType {

	public static final ValueType REG_SZ = new ValueType();

	private ValueType() {
	}
}
