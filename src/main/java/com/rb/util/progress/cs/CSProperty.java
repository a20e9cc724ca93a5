package com.rb.util.progress.cs;

/**
 * A name and value pair of the cloud services, such as an entry of Account.additionalFields.
 */
public class CSProperty {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=" + value;
	}
}
