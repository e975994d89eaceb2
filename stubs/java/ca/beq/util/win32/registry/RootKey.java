/*
 * Stand-in for jRegistryKey's RootKey (the Windows registry, over a file: see RegistryKey): the two
 * root keys that RegistryConfig opens.
 */
package ca.beq.util.win32.registry;

public class RootKey {

	public static final RootKey HKEY_CURRENT_USER = new RootKey("HKEY_CURRENT_USER");

	public static final RootKey HKEY_LOCAL_MACHINE = new RootKey("HKEY_LOCAL_MACHINE");

	private String name;

	private RootKey(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
