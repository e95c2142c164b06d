package selroTra.selroTra;

/**
 * Stand-in for the simulated VM's interned name (a key of the VM's registry).
 */
public final class Symbol {

	private final String name;

	public Symbol(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Symbol && ((Symbol) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
