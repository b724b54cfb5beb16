/*
 * A name and value pair passed to a task's execute, such as id_dispositivo with the device id.
 * Both are fixed once the pair is built.
 */
package tpc.mobile.inspectores.services.core;

public class Param {

	private final String name;
	private final Object value;

	public Param(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

}
