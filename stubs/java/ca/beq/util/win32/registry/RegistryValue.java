/*
 * Stand-in for jRegistryKey's RegistryValue (see RegistryKey): a named text value of a key.
 */
package ca.beq.util.win32.registry;

public class RegistryValue {

	private String name;

	private String data;

	public RegistryValue(String name, ValueType type, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public Object getData() {
		return data;
	}
}
