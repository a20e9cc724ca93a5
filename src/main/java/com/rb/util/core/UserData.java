/*
 * Carries one user's profile, password and language together with the owning customer as a mutable
 * bean. The no-argument constructor leaves every field null for setters to fill, while the
 * three-argument one sets only the login name, email and customer. No field is checked or
 * defaulted, so callers must cope with any of them being null.
 */
package com.rb.util.core;

import com.rb.util.interfaces.ICustomer;

/**
 * The data of one user as it is passed to authenticators and to the external user manager.
 */
public class UserData
{
	private String loginName;
	private String email;
	/**
	 * Stored and returned exactly as given; the class neither transforms nor hides it.
	 */
	private String password;
	private String firstName;
	private String lastName;
	private String companyName;
	private String country;
	private String city;
	private String street;
	private String telePhone;
	private String jobTitle;
	private Language language;
	/**
	 * Only the reference is kept, so later changes to that customer object are seen through
	 * getCustomer.
	 */
	private ICustomer customer;

	/**
	 * Leaves every field null, so an object built this way has no login name or customer until the
	 * setters run.
	 */
	public UserData()
	{
	}

	/**
	 * Fills only the three identity fields; name, address, job title, password and language stay
	 * null until set.
	 */
	public UserData(String loginName, String email, ICustomer customer)
	{
		this.loginName = loginName;
		this.email = email;
		this.customer = customer;
	}

	public String getLoginName() { return loginName; }
	public void setLoginName(String loginName) { this.loginName = loginName; }

	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }

	public String getFirstName() { return firstName; }
	public void setFirstName(String firstName) { this.firstName = firstName; }

	public String getLastName() { return lastName; }
	public void setLastName(String lastName) { this.lastName = lastName; }

	public String getPassword() { return password; }
	public void setPassword(String password) { this.password = password; }

	public String getCompanyName() { return companyName; }
	public void setCompanyName(String companyName) { this.companyName = companyName; }

	public String getCountry() { return country; }
	public void setCountry(String country) { this.country = country; }

	public String getCity() { return city; }
	public void setCity(String city) { this.city = city; }

	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }

	public String getTelePhone() { return telePhone; }
	public void setTelePhone(String telePhone) { this.telePhone = telePhone; }

	public String getJobTitle() { return jobTitle; }
	public void setJobTitle(String jobTitle) { this.jobTitle = jobTitle; }

	public Language getLanguage() { return language; }
	public void setLanguage(Language language) { this.language = language; }

	public ICustomer getCustomer() { return customer; }
	public void setCustomer(ICustomer customer) { this.customer = customer; }
}
